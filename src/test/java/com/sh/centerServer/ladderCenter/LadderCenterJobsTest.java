/*
 * Drives the ladder center end to end by sending protocol messages from peers registered with the
 * center. Each test then checks replies awaited on those peers, the shared ladder data, map-server
 * load values and, for bets and battle logs, rows in the databases. Before every test the ladder
 * data is replaced and a new server is registered; its peer g sends most requests, and team ids
 * start at its id times 100 so tests keep apart. Direct state changes go through run, phase moves
 * the center to a given phase and returns its task, and tick drives that task.
 */
package com.sh.centerServer.ladderCenter;

import static com.sh.game.system.crossServerLadder.LadderTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.sh.centerServer.Peer;
import com.sh.centerServer.center.CenterManager;
import com.sh.centerServer.center.message.ReqCreateGameMessage;
import com.sh.centerServer.center.message.ResMatchCompleteMessage;
import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.centerServer.ladderCenter.tasks.LadderCenterTask;
import com.sh.centerServer.viewGameCenter.ViewGameCenterManager;
import com.sh.common.jdbc.DruidConnectionPool;
import com.sh.common.jdbc.JdbcTemplate;
import com.sh.commons.tuple.Tuple;
import com.sh.game.cache.CacheManager;
import com.sh.game.entity.system.SystemCrossServerLadderData_LadderCenter;
import com.sh.game.entity.system.SystemDataManager;
import com.sh.game.proto.CrossServer3v3Protos.GroupNameInfo;
import com.sh.game.proto.LadderProtos.*;
import com.sh.game.proto.ViewGameProtos.StartViewGame_GameToCenter;
import com.sh.game.proto.ViewGameProtos.StopViewGame_ViewToCenter;
import com.sh.game.system.crossServerLadder.LadderTeam;
import com.sh.game.system.crossServerLadder.LadderTestSupport;
import com.sh.game.system.crossServerLadder.message.*;
import com.sh.game.system.viewGame.message.*;
import com.sh.game.util.JdbcUtil;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The ladder center's jobs through peers on the project's codec, the real pool, handlers,
 * LadderCenterManager and the driver. The HTTP server is covered by HttpServerTest.
 */
class LadderCenterJobsTest {

	static final LadderCenterManager LCM = LadderCenterManager.getInstance();
	/**
	 * Replaced by fresh() before each test; tests change and read team state through it.
	 */
	static SystemCrossServerLadderData_LadderCenter data;
	Srv game;
	Peer g;
	/**
	 * First team id of this test: the game server's id times 100, so a and a+1 belong to this
	 * server and differ from other tests' teams.
	 */
	long a;

	@BeforeAll
	static void start() throws Exception {
		LadderTestSupport.start();
	}

	@BeforeEach
	void clean() {
		data = fresh();
		game = register(1);
		g = game.peer();
		a = game.id() * 100L;
	}

	@AfterAll
	static void stop() throws Exception {
		LadderTestSupport.stop();
	}

	/**
	 * All given teams travel in one message; tests that await ResValidateMessage pass a distinct
	 * validateId and check that it comes back.
	 */
	static void registerTeams(Peer peer, int validateId, BattlefieTeamInfo... teams) {
		RegisterLadderTeamsMessage_GameToCenter msg = new RegisterLadderTeamsMessage_GameToCenter();
		msg.setServerLadderTeamsInfo(ServerLadderTeamsInfo.newBuilder().addAllTeams(List.of(teams)).build());
		msg.setValidateId(validateId);
		peer.send(msg);
	}

	/**
	 * Queues team teamId of this test's game server with power nb. The reply only comes in some
	 * phases: phase 4 gets none, phase 5 does.
	 */
	void begin(long teamId, int nb) {
		LadderBeginMatchMessage_GameToCenter msg = new LadderBeginMatchMessage_GameToCenter();
		msg.setBattlefieTeamInfo(team(teamId, game.id(), nb));
		g.send(msg);
	}

	/** Teams a and a+1 in game gameId on map server m, which carries their load 6. */
	void inGame(Srv m, long gameId) {
		run(() -> {
			for (long id : new long[]{a, a + 1}) {
				LadderTeam t = data.addOrUpdateLadderTeam(team(id, game.id(), 100));
				t.setGameId(gameId);
				t.setMapServerId(m.id());
			}
			// Setting the load by hand lets later checks see it drop to 0 when the battle ends,
			// and move by one per spectator.
			CenterManager.getInstance().getMapServers().get(m.id()).updateLoadValue(6);
		});
	}

	static int load(Srv m) {
		return CenterManager.getInstance().getMapServers().get(m.id()).getLoadValue();
	}

	@Test
	void gameServerRegistersAndGetsItsTeamsThenTheTop() {
		// A second peer sends its teams before it registers. Registering afterwards brings status
		// updates for its own two teams only, not for team a, which belongs to the test's game
		// server.
		Peer peer = new Peer(server);
		int sid = IDS.incrementAndGet();
		registerTeams(peer, 0, team(sid * 10L + 1, sid, 100), team(sid * 10L + 2, sid, 100), team(a, game.id(), 100));
		register(peer, sid, 1);
		assertEquals(Set.of(sid * 10L + 1, sid * 10L + 2), peer.received(UpdateLadderTeamStatusMessage_CenterToGame.class).stream()
				.map(m -> m.getUpdateLadderTeamStatusInfo().getTeamId()).collect(Collectors.toSet()));
		// The top list holds all three teams, including a from the other server.
		assertEquals(3, peer.await(TopTeamsInfoMessage_CenterToGame.class, 1000).getTopTeamsInfo().getTeamsCount());
		Srv map = register(2);
		assertTrue(CenterManager.getInstance().getMapServers().containsKey(map.id()));
		// A server registered with 2 appears in the map-server table and gets no top list.
		assertNull(map.peer().await(TopTeamsInfoMessage_CenterToGame.class, 100));
	}

	@Test
	void registerTeamsThenRegisterAgain() {
		registerTeams(g, 46001, team(a, game.id(), 100));
		assertEquals(46001, g.await(ResValidateMessage.class, 1000).getValidateId());
		// Status 2 is set on the center so the check below can show that registering again keeps
		// it.
		run(() -> data.getCenterTeam(a).setStatus(2));
		LadderRegisterTeamAgainMessage_GameToCenter again = new LadderRegisterTeamAgainMessage_GameToCenter();
		again.setServerLadderTeamsInfo(ServerLadderTeamsInfo.newBuilder()
				.addTeams(team(a, game.id(), 50).toBuilder().setTeamName("renamed")).build());
		again.setValidateId(46002);
		g.send(again);
		assertEquals(46002, g.await(ResValidateMessage.class, 1000).getValidateId());
		LadderTeam t = data.getCenterTeam(a);
		// Registering again renames the team and adds the new power to the old one (100 + 50 =
		// 150), leaving status 2 as it was.
		assertEquals(List.of("renamed", 150, 2), List.of(t.getName(), t.getNbValue(), t.getStatus()));
	}

	@Test
	void beginMatchOnlyInOddPhasesAndNotForAFailedTeam() throws Exception {
		phase(4);
		begin(a, 100);
		assertFalse(LCM.selectMatchingTeams().containsKey(a));
		assertNull(g.await(LadderBeginMatchMessage_CenterToGame.class, 100));
		phase(5);
		begin(a, 100);
		assertEquals(a, g.await(LadderBeginMatchMessage_CenterToGame.class, 1000).getLadderMatchInfo().getTeamId());
		assertTrue(LCM.selectMatchingTeams().containsKey(a));
		// Team a is taken off the queue and marked failed, and the rank is reset after the flag
		// changes.
		run(() -> {
			LCM.removeMatchingTeam(a);
			data.getCenterTeam(a).setFailed(true);
			data.resetLadderRank();
		});
		begin(a, 100);
		// A failed team's begin is answered with a status update carrying failed = true, instead
		// of a match reply.
		assertTrue(g.await(UpdateLadderTeamStatusMessage_CenterToGame.class, 1000).getUpdateLadderTeamStatusInfo().getFailed());
		assertFalse(LCM.selectMatchingTeams().containsKey(a));
		assertNull(g.await(LadderBeginMatchMessage_CenterToGame.class, 100));
	}

	@Test
	void cancelMatchAndRefuseAnUnknownTeam() throws Exception {
		phase(5);
		begin(a, 100);
		LadderCancelMatchMessage_GameToCenter msg = new LadderCancelMatchMessage_GameToCenter();
		msg.setLadderCancelMatchInfo(LadderCancelMatchInfo.newBuilder().setTeamId(a).build());
		g.send(msg);
		assertEquals(a, g.await(LadderCancelMatchMessage_CenterToGame.class, 1000).getLadderCancelMatchInfo().getTeamId());
		assertFalse(LCM.selectMatchingTeams().containsKey(a));
		// Team a+1 was never queued, so cancelling it gets no reply.
		msg.setLadderCancelMatchInfo(LadderCancelMatchInfo.newBuilder().setTeamId(a + 1).build());
		g.send(msg);
		assertNull(g.await(LadderCancelMatchMessage_CenterToGame.class, 100));
	}

	@Test
	void taskMatchesQueuedTeamsAndPairsTheDrawnBracket() throws Exception {
		Srv map = register(2);
		LadderCenterTask task = phase(5);
		begin(a, 100);
		begin(a + 1, 300);
		// One tick pairs the two queued teams on the only map server. The create request lists
		// both teams and six players, and each of the six gets a completion message naming that
		// map server.
		tick(task);
		ReqCreateGameMessage create = map.peer().await(ReqCreateGameMessage.class, 5000);
		assertEquals(Set.of(a, a + 1), create.getCreateGameRequest().getNamesList().stream().map(GroupNameInfo::getGroupId).collect(Collectors.toSet()));
		assertEquals(6, create.getCreateGameRequest().getPlayersCount());
		List<ResMatchCompleteMessage> done = awaitAll(g, ResMatchCompleteMessage.class, 6);
		assertEquals(6, done.size());
		assertEquals(map.id(), done.get(0).getRegisterServerRequest().getServerId());
		assertEquals(create.getCreateGameRequest().getGameId(), data.getCenterTeam(a).getGameId());

		// Sixteen more teams are seeded into draw positions 1..16 so that phase 11 can pair them.
		run(() -> {
			for (int i = 1; i <= 16; i++) {
				data.addOrUpdateLadderTeam(team(a + 10 + i, game.id(), 100));
				data.addTop16RollOrder(i, a + 10 + i);
			}
		});
		task = phase(11);
		assertEquals(8, LCM.getChampionTeams().size());
		tick(task);
		// One create request per pair (16 teams / 2 = 8), and positions 1 and 2 share a game.
		assertEquals(8, awaitAll(map.peer(), ReqCreateGameMessage.class, 8).size());
		assertNotEquals(0, data.getCenterTeam(a + 11).getGameId());
		assertEquals(data.getCenterTeam(a + 11).getGameId(), data.getCenterTeam(a + 12).getGameId());
	}

	@Test
	void drawATop16SlotInPhase10() throws Exception {
		run(() -> {
			for (int i = 1; i <= 16; i++) {
				data.addOrUpdateLadderTeam(team(a + i, game.id(), 100));
			}
			data.updateTop16RollOrder();
		});
		phase(10);
		LadderTop16RoleRollMessage_GameToCenter msg = new LadderTop16RoleRollMessage_GameToCenter();
		// Team a+5 asks to draw a slot.
		msg.setLadderMatchInfo(LadderMatchInfo.newBuilder().setTeamId(a + 5).build());
		g.send(msg);
		LadderAfterDrawInfo after = g.await(LadderAfterDrawMessage_CenterToGame.class, 1000).getLadderAfterDrawInfo();
		assertEquals((a + 5) * 10, after.getTeamLadderId());
		assertTrue(after.getPos() >= 1 && after.getPos() <= 16);
		// updateTop16RollOrder seeds the sixteen teams under keys above 16. Drawing moves a+5 to a
		// key in 1..16, so 15 entries stay above 16.
		assertEquals(a + 5, data.selectTop16RollOrder().get(after.getPos()));
		assertEquals(15, data.selectTop16RollOrder().tailMap(17).size());
		List<TopTeamsInfoMessage_CenterToGame> tops = g.received(TopTeamsInfoMessage_CenterToGame.class);
		// The last top list sent to the game server already shows the drawn slot.
		assertTrue(tops.get(tops.size() - 1).getTopTeamsInfo().getRollOrderList()
				.contains(LadderRollPos.newBuilder().setPos(after.getPos()).setTeamId(a + 5).build()));
	}

	@Test
	void betGrowsALiveTeamsTotalAndIsSaved() throws Exception {
		registerTeams(g, 0, team(a, game.id(), 100), team(a + 1, game.id(), 100));
		// Team a+1 is marked failed and the center's status is set to 10 before the bets arrive.
		run(() -> {
			data.getCenterTeam(a + 1).setFailed(true);
			data.resetLadderRank();
			LCM.setStatus(10);
		});
		// Three bets of 25: the two on a give 50, and the one on failed a+1 leaves its total at 0.
		for (long id : new long[]{a, a, a + 1}) {
			RoleTeamBetMessage_GameToCenter bet = new RoleTeamBetMessage_GameToCenter();
			bet.setRoleTeamBetInfo(RoleTeamBetInfo.newBuilder().setTeamId(id).setBets(25).build());
			g.send(bet);
		}
		assertEquals(50, data.getCenterTeam(a).getTotalBets());
		assertEquals(0, data.getCenterTeam(a + 1).getTotalBets());
		int saved = -1;
		// Saving is not immediate, so the loop polls the stored JSON of the ladder data every 200
		// ms, for up to 15 s, until a's total reads 50.
		for (long end = System.currentTimeMillis() + 15000; saved != 50 && System.currentTimeMillis() < end; Thread.sleep(200)) {
			LadderTeam t = JdbcUtil.gameDb().query("SELECT data FROM system_data WHERE className = ?",
					rs -> JSON.parseObject(rs.getString(1), data.getClass()).getCenterTeam(a), data.getClass().getName());
			saved = t == null ? -1 : t.getTotalBets();
		}
		assertEquals(50, saved);
	}

	@Test
	void battleResultUpdatesTeamsLoadViewersAndLogs() throws Exception {
		Srv map = register(2);
		// nanoTime gives a game id that earlier runs are unlikely to have logged.
		long gameId = System.nanoTime();
		phase(5);
		inGame(map, gameId);
		// Role 77 is watching team a of the game server, so the battle end must tell the game
		// server to stop that view.
		run(() -> ViewGameCenterManager.getInstance().putAudiencesMap(77L, Tuple.tuple(game.id(), a)));
		LadderBattleCompleteInfoMessage_FightToCenter msg = new LadderBattleCompleteInfoMessage_FightToCenter();
		// Side a wins with scores 30 to 10, gates alive 1 and 0, after 120 s.
		msg.setLadderBattleResult(LadderBattleResult.newBuilder().setWinSide(a).setGameId(gameId).addTeamIds(a).addTeamIds(a + 1)
				.addScores(30).addScores(10).addGateAlive(1).addGateAlive(0).setPassedTime(120).build());
		msg.setValidateId(46003);
		map.peer().send(msg);
		assertEquals(46003, map.peer().await(ResValidateMessage.class, 1000).getValidateId());
		LadderTeam t = data.getCenterTeam(a);
		// After the result, a has left the game (id 0), holds score 30 and history [1], and leads
		// the rank. The map server's load falls from 6 to 0.
		assertEquals(List.of(0L, 30, List.of(1)), List.of(t.getGameId(), t.getCurrentScore(), t.getCurrentBattleHistory()));
		assertEquals(10, data.getCenterTeam(a + 1).getCurrentScore());
		assertSame(t, data.getLadderRank().first());
		assertEquals(0, load(map));
		// One result per team, with win codes 1 and 2.
		assertEquals(Set.of(1, 2), awaitAll(g, LadderBattleCompleteInfoMessage_CenterToGame.class, 2).stream()
				.map(m -> m.getLadderBattleCompleteInfo().getWin()).collect(Collectors.toSet()));
		assertEquals(2, awaitAll(g, UpdateLadderTeamStatusMessage_CenterToGame.class, 2).size());
		assertEquals(77L, g.await(StopViewGameMessage_CenterToGame.class, 5000).getStopViewGame_CenterToGame().getRoleId());
		JdbcTemplate log = new JdbcTemplate(new DruidConnectionPool("config/db-log.properties"));
		int rows = 0;
		// The log table is polled every 100 ms, for up to 10 s, until there is one row per team,
		// two in all.
		for (long end = System.currentTimeMillis() + 10000; rows < 2 && System.currentTimeMillis() < end; Thread.sleep(100)) {
			rows = log.query("SELECT COUNT(*) FROM ladderbattlelog WHERE gameId = ?", rs -> rs.getInt(1), gameId);
		}
		assertEquals(2, rows);
	}

	@Test
	void spectateABracketGameThenStop() throws Exception {
		Srv map = register(2);
		// The role id is derived from a, so it is unique to this test's server.
		long role = a * 10 + 9, gameId = System.nanoTime();
		inGame(map, gameId);
		StartViewGameMessage_GameToCenter view = new StartViewGameMessage_GameToCenter();
		view.setStartViewGame_GameToCenter(StartViewGame_GameToCenter.newBuilder().setRoleId(role).setTeamId(a).setGroupId(1).build());
		// In phase 10 the reply carries no server address. In phase 11 it carries the map server's
		// id and host, the fight server gets game, team and role, and the load goes from 6 to 7.
		phase(10);
		g.send(view);
		assertFalse(g.await(StartViewGameMessage_CenterToGame.class, 1000).getStartViewGame_CenterToGame().hasRegisterServerRequest());
		phase(11);
		g.send(view);
		var address = g.await(StartViewGameMessage_CenterToGame.class, 1000).getStartViewGame_CenterToGame().getRegisterServerRequest();
		assertEquals(List.of(map.id(), "127.0.0.1"), List.of(address.getServerId(), address.getDomain()));
		var fight = map.peer().await(StartViewGameMessage_CenterToFight.class, 5000).getStartViewGame_CenterToFight();
		assertEquals(List.of(gameId, a, role), List.of(fight.getGameId(), fight.getTeamId(), fight.getRoleId()));
		assertEquals(7, load(map));
		// Starting again for the same role returns the address but adds no load.
		g.send(view);
		assertTrue(g.await(StartViewGameMessage_CenterToGame.class, 1000).getStartViewGame_CenterToGame().hasRegisterServerRequest());
		assertEquals(7, load(map));

		StopViewGameMessage_ViewToCenter stop = new StopViewGameMessage_ViewToCenter();
		stop.setStopViewGame_ViewToCenter(StopViewGame_ViewToCenter.newBuilder().setRoleId(role).build());
		// The stop comes from the map server's peer; it brings the load back to 6 and is passed on
		// to the game server.
		map.peer().send(stop);
		assertEquals(6, load(map));
		assertEquals(role, g.await(StopViewGameMessage_CenterToGame.class, 5000).getStopViewGame_CenterToGame().getRoleId());
	}

	@Test
	void shutdownStoresTheLadderAndTheNextStartLoadsIt() {
		run(() -> {
			// Team a of server 1 holds 9 bets and is seeded into the draw order at key 17.
			data.addOrUpdateLadderTeam(team(a, 1, 100)).updateTotalBets(9);
			data.updateTop16RollOrder();
		});
		LCM.beforeShutdown();
		// beforeShutdown has stored the data, and a new SystemDataManager reads it back as a
		// separate object.
		SystemCrossServerLadderData_LadderCenter loaded = new SystemDataManager().getSystemData(data.getClass());
		// The test's own data object is registered with the cache again after the load.
		CacheManager.getInstance().register(data);
		assertNotSame(data, loaded);
		assertEquals(data.getId(), loaded.getId());
		assertEquals(List.of(9, 3), List.of(loaded.getCenterTeam(a).getTotalBets(), loaded.getCenterTeam(a).size()));
		assertEquals(a, loaded.selectTop16RollOrder().get(17));
		assertEquals(a, loaded.getLadderRank().first().getTeamId());
	}
}
