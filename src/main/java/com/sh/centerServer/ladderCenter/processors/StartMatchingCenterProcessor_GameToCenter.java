/*
 * Handles a game server's request to put a team into ladder matching. The constructor resolves the
 * team, creating it from the sent info when the center does not know it. A failed team is rejected
 * after its game server is told the team's status. doProcess then resends the match-complete
 * notice for a team already in a game; if that cannot be done, it adds the team to the matching
 * set when the phase allows and confirms to the game server. Replies use the request channel when
 * there is one, otherwise the team's own server.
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
import com.sh.game.system.crossServerLadder.message.LadderBeginMatchMessage_CenterToGame;
import com.sh.game.system.crossServerLadder.message.UpdateLadderTeamStatusMessage_CenterToGame;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartMatchingCenterProcessor_GameToCenter {
	private static final Logger log = LoggerFactory.getLogger(StartMatchingCenterProcessor_GameToCenter.class);

	private SystemCrossServerLadderData_LadderCenter data;
	private LadderTeam ladderTeam;
	private Channel channel;
	private LadderProtos.BattlefieTeamInfo teamInfo;

	private StartMatchingCenterProcessor_GameToCenter(LadderProtos.BattlefieTeamInfo teamInfo, Channel channel) {
		log.error("中心服务器接收到开始匹配的请求");

		this.channel = channel;
		this.teamInfo = teamInfo;
		long teamId = teamInfo.getId();

		data = SystemDataManager.getInstance()
				.getSystemData(SystemCrossServerLadderData_LadderCenter.class);
		if (data == null) {
			throw new RpgException("数据错误");
		}

		ladderTeam = data.getCenterTeam(teamId);
		if (ladderTeam == null) {
			// A team unknown to the center is created here from the request, so a first request
			// still reaches the checks below.
			ladderTeam = data.addOrUpdateLadderTeam(teamInfo);
		}

		// The status message goes out before the throw, so the game server still learns the team's
		// state even though doProcess never runs.
		if (ladderTeam.isFailed()) {
			log.error("中心服务器接收到开始匹配的请求,但是战队失败了 team={}", ladderTeam);

			sendUpdateTeamMessageToGame();

			throw new RpgException("队伍失败了");
		}

		log.error("中心服务器接收到开始匹配的请求，teamId={} teamName={}", ladderTeam.getTeamId(), ladderTeam.getName());
	}

	public static void process(LadderProtos.BattlefieTeamInfo teamInfo, Channel channel) {
		new StartMatchingCenterProcessor_GameToCenter(teamInfo, channel).doProcess();
	}

	private void doProcess() {
		boolean isGaming = ladderTeam.isGaming();
		boolean isGamingProcessSuccess = false;
		// For a team still tied to a game, only the match-complete notice is repeated while its
		// map server is registered; it is not matched again.
		if (isGaming) {
			log.error("中心服务器接收到开始匹配的请求 战队在游戏了，teamId={} teamName={}", ladderTeam.getTeamId(), ladderTeam.getName());
			isGamingProcessSuccess = sendMatchCompleteMessageToMembers();
		}

		// Reached for a team not in a game, or for a team in a game whose map server is no longer
		// registered.
		if (!isGamingProcessSuccess) {
			log.error("中心服务器接收到开始匹配的请求，开始匹配，teamId={} teamName={}", ladderTeam.getTeamId(), ladderTeam.getName());
			boolean success = doStartMatching();
			// When the phase check fails, nothing is sent back to the game server.
			if (success) {
				log.error("匹配成功，teamId={} teamName={}", ladderTeam.getTeamId(), ladderTeam.getName());
				sendSuccessStartMatchingMessageToGame();
			}
		}
	}

	private boolean doStartMatching() {
		boolean lawFulCurrentPhase = isLawFulCurrentPhase();
		if (!lawFulCurrentPhase) {
			return false;
		}

		// The request's team info is applied again before the team joins the matching set, even
		// when the constructor just created the team from the same info.
		data.addOrUpdateLadderTeam(teamInfo);
		LadderCenterManager.getInstance().addMatchingTeam(ladderTeam.getTeamId());
		return true;
	}

	/**
	 * 发送匹配成功消息给角色
	 */
	private boolean sendMatchCompleteMessageToMembers() {
		// Looked up by the map server id stored on the team when it entered its game.
		Server mapServer = CenterManager.getInstance().getMapServers().get(ladderTeam.getMapServerId());
		if (mapServer != null) {
			LadderCenterUtil.sendMatchComplete(mapServer.toServerInfo(), ladderTeam);
			log.info("startMatching_GameToCenter -> matchComplete team={}, serverId={}", ladderTeam,
					mapServer.getServerId());
			return true;
		}

		log.error("Ladder team begin match server=null, gameId={}, mapServerId={}, team={}",
				ladderTeam.getGameId(), ladderTeam.getMapServerId(), ladderTeam);

		return false;
	}

	/**
	 * 给game服务器发送更新队伍状态的消息
	 */
	private void sendUpdateTeamMessageToGame() {
		UpdateLadderTeamStatusMessage_CenterToGame msg = new UpdateLadderTeamStatusMessage_CenterToGame();
		msg.setUpdateLadderTeamStatusInfo(ladderTeam.toTeamStatusInfo());
		// Without a channel, the reply goes through the manager to the team's own server id.
		if (channel != null) {
			channel.writeAndFlush(msg);
		} else {
			LadderCenterManager.getInstance().sendSyncMsgToServer(ladderTeam.getServerId(), msg, 3);
		}
	}

	/**
	 * 给game服务器发送成功开始匹配的消息
	 */
	private void sendSuccessStartMatchingMessageToGame() {
		LadderBeginMatchMessage_CenterToGame msg = new LadderBeginMatchMessage_CenterToGame();
		msg.setLadderMatchInfo(LadderProtos.LadderMatchInfo.newBuilder()
				.setTeamId(ladderTeam.getTeamId())
				.build());
		if (channel != null) {
			channel.writeAndFlush(msg);
		} else {
			LadderCenterManager.getInstance().sendSyncMsgToServer(ladderTeam.getServerId(), msg, 3);
		}
	}

	/**
	 * 判断是不是合法的状态
	 */
	private boolean isLawFulCurrentPhase() {

		int status = LadderCenterManager.getInstance().getStatus();
		// Only the odd statuses 5 through 17 accept new matching; any other status, including
		// every even one, returns false.
		switch (status) {
		case 5:
		case 7:
		case 9:
		case 11:
		case 13:
		case 15:
		case 17: {
			log.info("Ladder begin match, status={}", status);
			return true;
		}
		default: {
			log.error("Ladder begin match not in phase, status={}", status);
			return false;
		}
		}
	}
}
