/*
 * Checks the ladder center's rules one at a time against LadderCenterManager, LadderCenterUtil and
 * the shared ladder data. The tests cover how the task steps through phases, how the end of phase
 * 10 and of a bracket round settle teams, how odds come from power and bets, and when a top-16
 * draw is refused. Each test starts with fresh data and a newly registered server, and its teams
 * are numbered from that server's id times 100.
 */
package com.sh.centerServer.ladderCenter.tasks;

import static com.sh.game.system.crossServerLadder.LadderTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sh.centerServer.ladderCenter.LadderCenterManager;
import com.sh.commons.tuple.TwoTuple;
import com.sh.game.entity.system.SystemCrossServerLadderData_LadderCenter;
import com.sh.game.system.crossServerLadder.LadderLocalManager;
import com.sh.game.system.crossServerLadder.LadderTeam;
import com.sh.game.system.crossServerLadder.LadderTestSupport;
import com.sh.game.system.crossServerLadder.message.LadderCancelMatchMessage_CenterToGame;
import com.sh.game.system.crossServerLadder.message.UpdateLadderTeamStatusMessage_CenterToGame;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules the ladder jobs rest on: phase stepping, settlement, odds and the draw's refusals.
 */
class LadderCenterTaskTest {

	static final LadderCenterManager LCM = LadderCenterManager.getInstance();
	static SystemCrossServerLadderData_LadderCenter data;
	Srv game;
	long base;

	@BeforeAll
	static void start() throws Exception {
		LadderTestSupport.start();
	}

	@BeforeEach
	void clean() {
		data = fresh();
		game = register(1);
		base = game.id() * 100L;
	}

	@AfterAll
	static void stop() throws Exception {
		LadderTestSupport.stop();
	}

	/** Teams base+1..base+n of the game server; team i gets one win and score i in phase 9. */
	void teams(int n) {
		run(() -> {
			for (int i = 1; i <= n; i++) {
				LadderTeam t = data.addOrUpdateLadderTeam(team(base + i, game.id(), 100));
				// The team leaves the rank before its result changes and rejoins after, so its
				// place reflects the new score.
				data.removeTeamFromLadderRank(t);
				t.updateResult(9, 1, i);
				data.addTeamToLadderRank(t);
			}
		});
	}

	@Test
	void centerFollowsTheTimetableOneStepPerTick() throws Exception {
		teams(1);
		// From phase 2, each tick moves one step. Phase 5 holds while windows(5) is set, and
		// windows(0) sends the center back to 0.
		LadderCenterTask task = phase(2);
		windows(5);
		run(() -> LCM.addMatchingTeam(base + 1));
		tick(task);
		assertEquals(3, LCM.getStatus());
		assertTrue(LCM.selectMatchingTeams().isEmpty(), "start 3 clears the queue");
		run(() -> LCM.addMatchingTeam(base + 1));
		tick(task);
		assertEquals(4, LCM.getStatus());
		assertNotNull(game.peer().await(LadderCancelMatchMessage_CenterToGame.class, 1000), "end 4 cancels the queue");
		tick(task);
		assertEquals(5, LCM.getStatus());
		tick(task);
		assertEquals(5, LCM.getStatus());
		windows(0);
		tick(task);
		assertEquals(0, LCM.getStatus());
	}

	@Test
	void end10KeepsTheBest16AndSeedsTheDraw() {
		// Twenty teams with scores 1..20: the four lowest (1..4) fail, the other sixteen get the
		// first status code, and every counter goes back to 0.
		teams(20);
		LadderCenterUtil.onCenterEndUpdate(10);
		TwoTuple<Integer, Integer> codes = LadderLocalManager.getInstance().getBattleStatus(10);
		for (int i = 1; i <= 20; i++) {
			LadderTeam t = data.getCenterTeam(base + i);
			assertEquals(i <= 4, t.isFailed());
			assertEquals(i <= 4 ? codes.getSecond() : codes.getFirst(), t.getStatus());
			assertEquals(0, t.getFightCount() + t.getCurrentScore() + t.getCurrentWin());
		}
		assertEquals(LongStream.rangeClosed(base + 5, base + 20).boxed().collect(Collectors.toSet()),
				new HashSet<>(data.selectTop16RollOrder().values()));
		// The sixteen survivors are seeded under keys 17..32, which leaves 1..16 free for draws.
		assertEquals(List.of(17, 32), List.of(data.selectTop16RollOrder().firstKey(), data.selectTop16RollOrder().lastKey()));
		assertEquals(20, awaitAll(game.peer(), UpdateLadderTeamStatusMessage_CenterToGame.class, 20).size());
	}

	@Test
	void bracketEndKeepsTheWinnerOfEachPair() {
		teams(4);
		run(() -> {
			for (int i = 1; i <= 4; i++) {
				data.addTop16RollOrder(i, base + i);
			}
			// Pairs positions 1-2 and 3-4. Only team 1 then gets a win in phase 11, so 1 beats 2
			// while 3 and 4 tie.
			LadderCenterUtil.matchPairs(data, 11);
			LadderTeam t = data.getCenterTeam(base + 1);
			data.removeTeamFromLadderRank(t);
			t.updateResult(11, 1, 0);
			data.addTeamToLadderRank(t);
		});
		LadderCenterUtil.onCenterEndUpdate(12);
		TwoTuple<Integer, Integer> codes = LadderLocalManager.getInstance().getBattleStatus(12);
		assertEquals(codes.getFirst(), data.getCenterTeam(base + 1).getStatus());
		for (int i = 2; i <= 4; i++) {
			assertEquals(codes.getSecond(), data.getCenterTeam(base + i).getStatus(), "a tie puts both out");
			assertTrue(data.getCenterTeam(base + i).isFailed());
		}
		// The champion list is empty after the round closes, and the only winner leads the rank.
		assertTrue(LCM.getChampionTeams().isEmpty());
		assertEquals(base + 1, data.getLadderRank().first().getTeamId());
	}

	@Test
	void oddsOfEachDrawnPairFromPowerAndBets() {
		run(() -> {
			// Team 1 has power 300; teams 2 and 3 have 100, and only team 2 carries bets (50).
			data.addOrUpdateLadderTeam(team(base + 1, game.id(), 300));
			data.addOrUpdateLadderTeam(team(base + 2, game.id(), 100)).updateTotalBets(50);
			data.addOrUpdateLadderTeam(team(base + 3, game.id(), 100));
			for (int i = 1; i <= 3; i++) {
				data.addTop16RollOrder(i, base + i);
			}
			LCM.setStatus(10);
		});
		LadderCenterUtil.matchPairsAndCalculateOdds();
		// Three seeded teams make one pair, 1 against 2, and leave team 3 alone.
		assertEquals(2, LCM.getChampionTeams().size());
		assertEquals(223, data.getCenterTeam(base + 1).getOdds());
		assertEquals(223, data.getCenterTeam(base + 1).getOdds2());
		assertEquals(177, data.getCenterTeam(base + 2).getOdds());
		assertEquals(0, data.getCenterTeam(base + 3).getOdds(), "a bye gets no odds");
	}

	@Test
	void drawRefusesAndSeeds() throws Exception {
		// Seventeen teams: the sixteen best are seeded, and base+1, with the lowest score, stays
		// at rank 17.
		teams(17);
		run(() -> data.updateTop16RollOrder());
		phase(9);
		assertRefused(base + 17, "outside phase 10");
		phase(10);
		assertRefused(base + 1, "rank 17");
		run(() -> {
			data.getCenterTeam(base + 17).setFailed(true);
			data.resetLadderRank();
		});
		assertRefused(base + 17, "a failed team");
		// The special roll map forces base+16 into slot 7.
		run(() -> data.getSpecialRollMap().put(base + 16, 7));
		draw(base + 16);
		assertEquals(base + 16, data.selectTop16RollOrder().get(7));
		assertRefused(base + 16, "drawn already");
	}

	void draw(long teamId) {
		run(() -> LCM.drawTop16(teamId, true));
	}

	void assertRefused(long teamId, String why) {
		// A copy of the draw order before the call; if the order is unchanged afterwards, the draw
		// was refused.
		Map<Integer, Long> before = new TreeMap<>(data.selectTop16RollOrder());
		draw(teamId);
		assertEquals(before, new TreeMap<>(data.selectTop16RollOrder()), why);
	}
}
