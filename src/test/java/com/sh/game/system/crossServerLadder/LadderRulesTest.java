/*
 * Drives LadderTeam, the center's rank set and LadderLocalManager directly, with teams built by
 * LadderTestSupport.team. Only the last test starts the shared center context and writes event
 * windows, and it stops that context again in finally.
 */
package com.sh.game.system.crossServerLadder;

import static com.sh.game.system.crossServerLadder.LadderTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.sh.commons.tuple.TwoTuple;
import com.sh.game.entity.system.SystemCrossServerLadderData_LadderCenter;
import com.sh.game.entity.system.SystemCrossServerLadderData_Local;
import com.sh.game.entity.system.SystemDataManager;
import com.sh.game.util.TimeUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Rank order, per-phase counts, team status codes and the phase schedule.
 */
class LadderRulesTest {

	@Test
	void rankPutsLiveTeamsFirstThenScoreWinsAndIdAndIsRebuiltAfterALoad() {
		SystemCrossServerLadderData_LadderCenter d = new SystemCrossServerLadderData_LadderCenter();
		// Each row is team id, score, wins and failed flag. Expected order 2, 5, 1, 4, 3: failed
		// team 3 is last despite its 80 points; among score 50, three wins beat two (team 1); the
		// tie between 2 and 5 goes to the lower id; team 4's 10 points follow.
		int[][] rows = {{1, 50, 2, 0}, {2, 50, 3, 0}, {3, 80, 3, 1}, {4, 10, 0, 0}, {5, 50, 3, 0}};
		for (int[] r : rows) {
			LadderTeam t = d.addOrUpdateLadderTeam(team(r[0], 1, 100));
			// The team leaves the sorted set before its order fields change and is put back after,
			// so the set never holds an element whose keys changed inside it.
			d.removeTeamFromLadderRank(t);
			t.setCurrentScore(r[1]);
			t.setCurrentWin(r[2]);
			t.setFailed(r[3] == 1);
			d.addTeamToLadderRank(t);
		}
		assertEquals(List.of(2L, 5L, 1L, 4L, 3L), d.getLadderRank().stream().map(LadderTeam::getTeamId).toList());
		// headSet counts the teams ranked above team 3, so adding one gives its place: 5th.
		assertEquals(5, d.getLadderRank().headSet(d.getCenterTeam(3)).size() + 1);
		// A JSON round trip must rebuild the same order.
		SystemCrossServerLadderData_LadderCenter loaded = JSON.parseObject(JSON.toJSONString(d), SystemCrossServerLadderData_LadderCenter.class);
		assertEquals(List.of(2L, 5L, 1L, 4L, 3L), loaded.getLadderRank().stream().map(LadderTeam::getTeamId).toList());
	}

	@Test
	void resultsCountPerPhaseThreeLossesFailABracketTeamAndStatusCodesDiffer() {
		LadderTeam regular = new LadderTeam(team(1, 1, 100));
		// Five results in phase 5, each worth 10 points, give 50; only the one code 1 counts
		// toward currentWin, and every code is kept in order.
		for (int win : new int[]{2, 1, 2, 3, 2}) {
			regular.updateResult(5, win, 10);
		}
		assertEquals(List.of(5, 1, 50), List.of(regular.getFightCount(), regular.getCurrentWin(), regular.getCurrentScore()));
		assertEquals(List.of(2, 1, 2, 3, 2), regular.getCurrentBattleHistory());
		assertFalse(regular.isFailed());
		// Clearing for phase 6 zeroes the per-phase counters and the history.
		regular.onClearStatus(6);
		assertEquals(List.of(0, 0, 0, 0), List.of(regular.getFightCount(), regular.getCurrentWin(), regular.getCurrentScore(), regular.getCurrentBattleHistory().size()));

		LadderTeam bracket = new LadderTeam(team(2, 1, 100));
		// In phase 13, two results of code 2 leave the team live; the third marks it failed.
		bracket.updateResult(13, 2, 0);
		bracket.updateResult(13, 2, 0);
		assertFalse(bracket.isFailed());
		bracket.updateResult(13, 2, 0);
		assertTrue(bracket.isFailed());
		// The failed team carries the second code that getBattleStatus gives for 14.
		assertEquals(LadderLocalManager.getInstance().getBattleStatus(14).getSecond(), bracket.getStatus());
		Set<Integer> codes = new HashSet<>(Set.of(0));
		// Phases 6, 8, ..., 18 are seven, each with two codes; with 0 added, 15 distinct values
		// means no code repeats and none is 0.
		for (int s = 6; s <= 18; s += 2) {
			TwoTuple<Integer, Integer> t = LadderLocalManager.getInstance().getBattleStatus(s);
			codes.addAll(List.of(t.getFirst(), t.getSecond()));
		}
		assertEquals(15, codes.size(), "each end phase has its own survivor and loser codes, none 0");
	}

	@Test
	void phaseAndItsStartComeFromTheWindows() throws Exception {
		start();
		try {
			SystemCrossServerLadderData_Local local = SystemDataManager.getInstance().getSystemData(SystemCrossServerLadderData_Local.class);
			long now = System.currentTimeMillis();
			// For status 8, window 7 runs from now - 780,000 to now - 750,000 ms, and its end
			// becomes the phase start.
			windows(8);
			assertEquals(8, local.getStatus());
			assertEquals(now - 750_000, local.getPhaseStartTime(), 1500);
			// With every window still ahead, the phase is 0 and starts at today's midnight.
			windows(0);
			assertEquals(0, local.getStatus());
			assertEquals(TimeUtil.getZeroClockTime(now), local.getPhaseStartTime());
			// Window 7 began 200 s ago and is still open, so the pass time is about 200,000 ms.
			windows(7);
			assertEquals(7, local.getStatus());
			assertEquals(200_000, LadderLocalManager.getInstance().getCurrentPassTime(), 2500);
		} finally {
			stop();
		}
	}
}
