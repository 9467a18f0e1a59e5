/*
 * Applies a finished ladder battle reported by a fight server to the center's ladder data and
 * notifies the servers involved. The constructor checks the result and the ladder system data. It
 * also fixes one timestamp and one phase value for the whole report. process then walks the
 * reported teams by index: it detaches each team from the game, updates its rank entry, frees map
 * server load, logs, and sends completion, stop-viewing and team-status messages. After the loop
 * the ladder data is saved through the cache and, past a status threshold, top teams are
 * broadcast.
 */
package com.sh.centerServer.ladderCenter.processors;

import com.rpg.log.LogService;
import com.sh.centerServer.center.CenterManager;
import com.sh.centerServer.center.Server;
import com.sh.centerServer.ladderCenter.LadderCenterManager;
import com.sh.centerServer.viewGameCenter.ViewGameCenterManager;
import com.sh.commons.tuple.TwoTuple;
import com.sh.game.cache.CacheManager;
import com.sh.game.entity.system.SystemCrossServerLadderData_LadderCenter;
import com.sh.game.entity.system.SystemDataManager;
import com.sh.game.log.LadderBattleLog;
import com.sh.game.log.LadderTeamStatusLog;
import com.sh.game.proto.LadderProtos;
import com.sh.game.proto.ViewGameProtos;
import com.sh.game.system.RpgException;
import com.sh.game.system.crossServerLadder.LadderTeam;
import com.sh.game.system.crossServerLadder.message.LadderBattleCompleteInfoMessage_CenterToGame;
import com.sh.game.system.crossServerLadder.message.UpdateLadderTeamStatusMessage_CenterToGame;
import com.sh.game.system.viewGame.message.StopViewGameMessage_CenterToGame;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LadderGameCompleteProcessor_FightToCenter {
	private static final Logger log = LoggerFactory.getLogger(LadderGameCompleteProcessor_FightToCenter.class);
	private LadderProtos.LadderBattleResult result;
	private SystemCrossServerLadderData_LadderCenter data;

	private long winSide;
	private long gameId;
	/**
	 * Taken once in the constructor and shared by every team in this report, so they all get the
	 * same last fight time.
	 */
	private long now;
	private int currentStatus;
	private int realStatus;

	public LadderGameCompleteProcessor_FightToCenter(LadderProtos.LadderBattleResult result) {
		log.info("游戏完成 战斗服到中心服");
		this.result = result;
		if (this.result == null) {
			throw new RpgException("UpdateResult result == null");
		}

		data = SystemDataManager.getInstance()
				.getSystemData(SystemCrossServerLadderData_LadderCenter.class);
		if (data == null) {
			throw new RpgException("UpdateResult SystemCrossServerLadderData_LadderCenter == null");
		}

		winSide = this.result.getWinSide();
		gameId = this.result.getGameId();
		now = System.currentTimeMillis();

		currentStatus = LadderCenterManager.getInstance().getStatus();
		// An even status is mapped down to the odd value before it and an odd status is kept: 10
		// gives 9, 9 stays 9. Team results and battle logs are recorded under this value.
		realStatus = currentStatus % 2 == 0 ? (currentStatus - 1) : currentStatus;

		log.info("游戏完成 战斗服到中心服 gameId={} winSide={} now={} currentStatus={} realStatus={}", gameId, winSide, now,
				currentStatus, realStatus);
	}

	public void process() {
		// teamIds, scores and gateAlive are parallel lists read at the same index, so scores and
		// gateAlive must be at least as long as teamIds.
		for (int i = 0; i < result.getTeamIdsCount(); i++) {
			long teamId = result.getTeamIds(i);
			int score = result.getScores(i);
			// 己方水晶是否存活
			boolean gateAlive = result.getGateAlive(i) != 0;

			// Runs before the team checks below, so the game-to-team link is dropped even when the
			// team is missing or was already settled.
			LadderCenterManager.getInstance().removeGameToTeam(gameId, teamId);

			LadderTeam team = data.getAllTeams().get(teamId);
			if (team == null) {
				log.error("LadderGameCompleteProcessor_FightToCenter, team=null, teamId={}, gameId={}", teamId, gameId);
				continue;
			}

			// A team already settled for this game has gameId 0 because it is cleared below, so a
			// repeated report for the same game is skipped here instead of being counted twice.
			if (team.getGameId() != gameId) {
				log.error(
						"LadderGameCompleteProcessor_FightToCenter update result twice, teamId={}, gameId={}, team.gameId={}",
						teamId, gameId, team.getGameId());
				continue;
			}

			// Read before the reset below sets it to 0, since the load release further down still
			// needs it.
			int mapServerId = team.getMapServerId();
			int teamSize = team.size();
			// Gives 1 to the team whose id equals winSide, 2 to other teams, and 3 to every team
			// when winSide is -1. For example, winSide 42 gives team 42 a 1 and team 7 a 2.
			int win = winSide == -1L ? 3 : winSide == teamId ? 1 : 2;
			int oldStatus = team.getStatus();

			// The team leaves the rank before updateResult changes its standing and rejoins
			// afterwards, so the rank holds it under its new values.
			data.removeTeamFromLadderRank(team);
			team.setGameId(0L);
			team.setMapServerId(0);
			team.setLastFightTime(now);
			team.updateResult(realStatus, win, score);

			data.addTeamToLadderRank(team);

			Server mapServer = CenterManager.getInstance().getMapServers().get(mapServerId);
			int loadValue = 0;
			if (mapServer != null) {
				// Releases one load unit per team member; if the map server is no longer
				// registered, nothing is released and the logged load stays 0.
				loadValue = mapServer.updateLoadValue(-teamSize);
			}

			log.info("LadderGameCompleteProcessor_FightToCenter, realStatus={}, teamId={}, gameId={}, win={}, score={}, mapServerId={}, loadValue-={}, loadValue={}, teamStatus={}, history={}, score={}",
					realStatus, teamId, gameId, win, score, mapServerId,
					teamSize, loadValue, oldStatus, team.getCurrentBattleHistory(), team.getCurrentScore());
			// log
			LogService.submit(new LadderBattleLog(teamId, gameId, realStatus, win, score, result.getPassedTime()));

			// oldStatus was read before updateResult, so this compares the status before and after
			// this battle.
			boolean teamStatusChange = oldStatus != team.getStatus();
			if (teamStatusChange) {
				LogService
						.submit(new LadderTeamStatusLog(teamId, realStatus, team.getServerId(), team.getStatus()));
			}

			//发送完成消息给队伍所在的服务器
			sendCompleteMessageToServer(score, gateAlive, team, win);
			//发送关闭观战消息给观战者
			sendStopViewMessageToAudiences(teamId);
			//发送更新队伍竞技场的数据
			sendUpdateTeamMessageToGame(team);

		}

		// Saved once after all teams are applied, not once per team.
		CacheManager.getInstance().update(data.getId());
		// Uses the raw status, not realStatus, so status 10 triggers the broadcast even though its
		// realStatus is 9.
		boolean isOverTop16 = currentStatus > 9;
		if (isOverTop16) {
			LadderCenterManager.getInstance().broadcastTopTeamToServers(data);
		}
	}

	/**
	 * 发送更新队伍竞技场的数据
	 * @param ladderTeam
	 */
	private void sendUpdateTeamMessageToGame(LadderTeam ladderTeam) {
		UpdateLadderTeamStatusMessage_CenterToGame msg = new UpdateLadderTeamStatusMessage_CenterToGame();
		msg.setUpdateLadderTeamStatusInfo(ladderTeam.toTeamStatusInfo());
		// Addressed by the team's own server id, not the map server the fight ran on.
		LadderCenterManager.getInstance().sendSyncMsgToServer(ladderTeam.getServerId(), msg, 3);
	}

	/**
	 * 发送完成消息给队伍所在的服务器
	 * @param score
	 * @param gateAlive
	 * @param team
	 * @param win
	 */
	private void sendCompleteMessageToServer(int score, boolean gateAlive,
			LadderTeam team, int win) {
		LadderBattleCompleteInfoMessage_CenterToGame msg = new LadderBattleCompleteInfoMessage_CenterToGame();
		// Built after updateResult, so the game server receives the team state that already
		// includes this battle.
		msg.setLadderBattleCompleteInfo(LadderProtos.LadderBattleCompleteInfo.newBuilder()
				.setTeamInfo(team.toTeamStatusInfo())
				.setWin(win)
				.setScore(score)
				.setPassedTime(result.getPassedTime())
				.setGateAlive(gateAlive)
				.build());
		LadderCenterManager.getInstance().sendSyncMsgToServer(team.getServerId(), msg, 3);
	}

	/**
	 * 发送关闭观战消息给观战者
	 * @param teamId 已经完成的战斗的队伍id
	 */
	private void sendStopViewMessageToAudiences(long teamId) {
		// Works on a copy, so removing audiences inside the loop does not disturb the iteration.
		// Each value holds the viewer's server id first and the watched team id second.
		ConcurrentMap<Long, TwoTuple<Integer, Long>> audiencesMap = ViewGameCenterManager.getInstance()
				.getCopyAudiencesMap();

		for (Map.Entry<Long, TwoTuple<Integer, Long>> entry : audiencesMap.entrySet()) {
			Long roleId = entry.getKey();
			TwoTuple<Integer, Long> value = entry.getValue();
			Long belongTeamId = value.getSecond();
			Integer belongServerId = value.getFirst();

			if (belongTeamId == teamId) {
				// Removed before the server lookup, so a viewer whose server is gone is still
				// dropped, just without a message.
				ViewGameCenterManager.getInstance().removeAudiencesMap(roleId);
				Server belongServer = CenterManager.getInstance().getNormalServers().get(belongServerId);
				if (belongServer == null) {
					continue;
				}

				StopViewGameMessage_CenterToGame req = new StopViewGameMessage_CenterToGame();
				req.setStopViewGame_CenterToGame(ViewGameProtos.StopViewGame_CenterToGame.newBuilder().setRoleId(entry.getKey())
						.build());

				// Sent asynchronously, one message per viewer of this team.
				belongServer.submitMessageAsync(req, 3);
			}
		}
	}
}
