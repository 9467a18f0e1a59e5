/*
 * Handles a game server's request to take a team out of ladder matching. The constructor throws
 * unless both the ladder data and the team are known to the center. If the team is already in a
 * game and its map server is still registered, the match-complete notice is sent again instead of
 * cancelling. In every other case the team is removed from the matching set and a cancel
 * confirmation goes back to the game server.
 */
package com.sh.centerServer.ladderCenter.processors;

import com.sh.centerServer.center.CenterManager;
import com.sh.centerServer.center.Server;
import com.sh.centerServer.ladderCenter.LadderCenterManager;
import com.sh.centerServer.ladderCenter.tasks.LadderCenterUtil;
import com.sh.game.entity.system.SystemCrossServerLadderData_LadderCenter;
import com.sh.game.entity.system.SystemDataManager;
import com.sh.game.proto.LadderProtos;
import com.sh.game.system.RpgException;
import com.sh.game.system.crossServerLadder.LadderTeam;
import com.sh.game.system.crossServerLadder.message.LadderCancelMatchMessage_CenterToGame;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopMatchingCenterProcessor_GameToCenter {
	private static final Logger log = LoggerFactory.getLogger(StopMatchingCenterProcessor_GameToCenter.class);
	private LadderTeam ladderTeam;
	private Channel channel;

	private StopMatchingCenterProcessor_GameToCenter(long teamId, Channel channel) {
		log.info("startMatching_GameToCenter -> teamId={}", teamId);
		SystemCrossServerLadderData_LadderCenter data = SystemDataManager
				.getInstance().getSystemData(SystemCrossServerLadderData_LadderCenter.class);
		if (data == null) {
			throw new RpgException("数据错误");
		}

		ladderTeam = data.getCenterTeam(teamId);
		if (ladderTeam == null) {
			throw new RpgException("数据错误");
		}
		this.channel = channel;
	}

	public static void process(long teamId, Channel channel) {
		new StopMatchingCenterProcessor_GameToCenter(teamId, channel).doProcess();
	}

	private void doProcess() {
		// Stays false for a team not in a game, so such a team is always cancelled.
		boolean tryAgain = false;
		if (ladderTeam.isGaming()) {
			tryAgain = tryAgain();
		}

		if (!tryAgain) {
			log.info("startMatching_GameToCenter -> tryAgain");
			doStopMatching();
		}
	}

	private void doStopMatching() {
		log.info("startMatching_GameToCenter -> doStopMatching");

		// The team leaves the matching set before the confirmation is sent.
		LadderCenterManager.getInstance().removeMatchingTeam(ladderTeam.getTeamId());
		sendStopMatchMsgToGame();
	}

	private boolean tryAgain() {
		log.info("startMatching_GameToCenter -> matchComplete");
		// A missing map server returns false, so the caller falls through to cancelling the
		// matching.
		Server server = CenterManager.getInstance().getMapServers().get(ladderTeam.getMapServerId());
		if (server != null) {
			log.info("startMatching_GameToCenter -> matchComplete team={}, serverId={}", ladderTeam, server.getServerId());
			LadderCenterUtil.sendMatchComplete(server.toServerInfo(), ladderTeam);
			return true;
		}
		return false;
	}

	private void sendStopMatchMsgToGame() {
		LadderCancelMatchMessage_CenterToGame msg = new LadderCancelMatchMessage_CenterToGame();
		msg.setLadderCancelMatchInfo(LadderProtos.LadderCancelMatchInfo.newBuilder()
				.setTeamId(ladderTeam.getTeamId())
				.build());
		if (channel != null) {
			channel.writeAndFlush(msg);
		} else {
			// Without a channel, the cancel notice goes to the team's own server asynchronously,
			// while the start-matching replies use the synchronous send.
			LadderCenterManager.getInstance().sendAsyncMsgToServer(ladderTeam.getServerId(), msg);
		}
	}
}
