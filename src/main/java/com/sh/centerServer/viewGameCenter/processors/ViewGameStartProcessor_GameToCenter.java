/*
 * Handles one start-view request: the constructor collects the requester's server id, the ladder
 * system data, the ladder status and a config limit, and process() runs a chain of checks. Each
 * failed check answers the game server with a reply carrying only the roleId. When all checks
 * pass, the role is registered as an audience, the map server's load is raised, the reply carries
 * the map server's connection info, and the map server is told which game and team to show. Each
 * instance serves one request.
 */
package com.sh.centerServer.viewGameCenter.processors;

import com.sh.centerServer.center.CenterManager;
import com.sh.centerServer.center.Server;
import com.sh.centerServer.ladderCenter.LadderCenterManager;
import com.sh.centerServer.viewGameCenter.ViewGameCenterManager;
import com.sh.commons.tuple.Tuple;
import com.sh.commons.tuple.TwoTuple;
import com.sh.communication.util.AttributeUtil;
import com.sh.game.entity.system.SystemCrossServerLadderData_LadderCenter;
import com.sh.game.entity.system.SystemDataManager;
import com.sh.game.proto.ViewGameProtos;
import com.sh.game.system.RpgException;
import com.sh.game.system.crossServerLadder.LadderTeam;
import com.sh.game.system.player.RoleManager;
import com.sh.game.system.viewGame.message.StartViewGameMessage_CenterToFight;
import com.sh.game.system.viewGame.message.StartViewGameMessage_CenterToGame;
import com.sh.game.world.SessionAttributeKey;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 请求进入观众视角
 */
public class ViewGameStartProcessor_GameToCenter  {
	private static final Logger log = LoggerFactory.getLogger(ViewGameStartProcessor_GameToCenter.class);

	private long roleId;
	private long teamId;
	private long groupId;
	private Channel channel;
	private Integer serverId;
	private SystemCrossServerLadderData_LadderCenter data;
	private int status;
	//配置信息
	private int[] effects;

	public ViewGameStartProcessor_GameToCenter(long roleId, long teamId, long groupId, Channel channel) {
		this.channel = channel;
		this.roleId = roleId;
		this.teamId = teamId;
		this.groupId = groupId;
		// This id is stored in the audience entry, and the stop processor later uses it to find
		// the game server to notify.
		this.serverId = AttributeUtil.get(channel, SessionAttributeKey.SERVERID);
		this.data = SystemDataManager.getInstance().getSystemData(SystemCrossServerLadderData_LadderCenter.class);

		StartViewGameMessage_CenterToGame msg_Center2Game = new StartViewGameMessage_CenterToGame();
		ViewGameProtos.StartViewGame_CenterToGame.Builder builder = ViewGameProtos.StartViewGame_CenterToGame.newBuilder().setRoleId(roleId);

		// A roleId-only reply is sent before throwing, so the game server still gets an answer.
		if (serverId == null || data == null) {
			sendMessageToGame(msg_Center2Game, builder);
			throw new RpgException("View game, sid=" + serverId + "data=" + data + " roleId=" + roleId + ", teamId=" + teamId + ", channel=" + channel);
		}
		
		this.status = LadderCenterManager.getInstance().getStatus();
		
		// Only the first element is used, as the viewer cap checked against the map server load in
		// process().
		this.effects = RoleManager.getSundryConfigEffects(40364);
		// 配置错误直接抛出错误，无法恢复正常开启
		if (effects == null || effects.length < 1) {
			throw new RpgException("天梯赛战斗服人数上限配置错误");
		}
	}

	/**
	 * 进入观战流程
	 */
	public void process(){
		StartViewGameMessage_CenterToGame msg_Center2Game = new StartViewGameMessage_CenterToGame();
		ViewGameProtos.StartViewGame_CenterToGame.Builder builder = ViewGameProtos.StartViewGame_CenterToGame.newBuilder().setRoleId(roleId);
		
		// 1.观战 非天梯赛观战未开始阶段
		if (this.status < 11) {
			log.error("View game not in phase, currentPhase={}, teamId={}, roleId={}", this.status, teamId, roleId);
			sendMessageToGame(msg_Center2Game, builder);
			return;
		}

		LadderTeam team = data.getAllTeams().get(teamId);
		if (team == null) {
			log.error("View game, team=null, teamId={}, roleId={}", teamId, roleId);
			sendMessageToGame(msg_Center2Game, builder);
			return;
		}
		long gameId = team.getGameId();
		// The map server is looked up by the team's map server id, not by the requester's server
		// id.
		Server mapServer = CenterManager.getInstance().getMapServers().get(team.getMapServerId());
		// 2.观战 游戏未开始阶段
		if (gameId == 0 || mapServer == null) {
			log.error("View game not in game, team={}, roleId={}", team, roleId);
			sendMessageToGame(msg_Center2Game, builder);
			return;
		}
		// 3.观战 人数达到限制
		if(mapServer.getLoadValue() > effects[0] && groupId != 0){
			log.error("观战人数超过上限, loadValue={}, gameId={}, teamId={}", mapServer.getLoadValue(), gameId, teamId);
			sendMessageToGame(msg_Center2Game, builder);
			return;
		}
		
		// 4.观战成功
		TwoTuple<Integer, Long> registered = ViewGameCenterManager.getInstance().putAudiencesMap(roleId, Tuple.tuple(serverId, teamId));
		// The role is registered before the load is raised, and a role already registered does not
		// raise it again. Stop lowers the load only for a registered role, so each increment has a
		// matching entry.
		int value = registered == null ? mapServer.updateLoadValue(1) : mapServer.getLoadValue();
		
		// The map server's info is stamped with the roleId so the game server knows which viewer
		// to send there.
		builder.setRegisterServerRequest(mapServer.toServerInfo().setRoleId(roleId));
		sendMessageToGame(msg_Center2Game, builder);
		
		// The fight server is told only after the reply has gone to the game server.
		sendMessageToFight(gameId, teamId, mapServer);
		log.info("View game, roleId={}, gameId={}, teamId={}, groupId={}, mapServerId={}, loadValue={}", roleId, gameId, teamId, groupId, mapServer.getServerId(), value);

	}
	
	/**
	 * 发消息到战斗服
	 * <p>
	 * @param gameId
	 * @param teamId
	 * @param server
	 */
	private void sendMessageToFight(long gameId, long teamId, Server server){
		StartViewGameMessage_CenterToFight msg = new StartViewGameMessage_CenterToFight();
		msg.setStartViewGame_CenterToFight(ViewGameProtos.StartViewGame_CenterToFight.newBuilder().setGameId(gameId).setTeamId(teamId).setRoleId(roleId).build());
		// This is sent asynchronously through the Server object, unlike the game reply, which goes
		// straight out on the request channel.
		server.submitMessageAsync(msg, 3);
	}
	
	/**
	 * 发消息到游戏服
	 * <p>
	 * @param msg_Center2Game
	 * @param builder
	 */
	private void sendMessageToGame(StartViewGameMessage_CenterToGame msg_Center2Game, ViewGameProtos.StartViewGame_CenterToGame.Builder builder) {
		// The builder is finished only at send time, so anything set on it before this call, such
		// as the register info, is included.
		msg_Center2Game.setStartViewGame_CenterToGame(builder.build());
		channel.writeAndFlush(msg_Center2Game);
	}
}
