/*
 * Ends a viewer's watch. The constructor reads the requester's server id from the channel,
 * requires the ladder data, and looks up a map server under that same id. doProcess then removes
 * the audience entry, lowers that map server's load by one, and notifies the game server recorded
 * in the entry. Instances are created only through the static process method, and each one is used
 * once.
 */
package com.sh.centerServer.viewGameCenter.processors;

import com.sh.centerServer.center.CenterManager;
import com.sh.centerServer.center.Server;
import com.sh.centerServer.viewGameCenter.ViewGameCenterManager;
import com.sh.commons.tuple.TwoTuple;
import com.sh.communication.util.AttributeUtil;
import com.sh.game.entity.system.SystemCrossServerLadderData_LadderCenter;
import com.sh.game.entity.system.SystemDataManager;
import com.sh.game.proto.ViewGameProtos;
import com.sh.game.system.RpgException;
import com.sh.game.system.viewGame.message.StopViewGameMessage_CenterToGame;
import com.sh.game.world.ApplicationContext;
import com.sh.game.world.SessionAttributeKey;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 停止观战
 */
public class ViewGameStopProcessor_ViewToCenter {
	private static final Logger log = LoggerFactory.getLogger(ViewGameStopProcessor_ViewToCenter.class);

	private long roleId;
	private Integer sid;
	private SystemCrossServerLadderData_LadderCenter data;
	private Server mapServer;

	private ViewGameStopProcessor_ViewToCenter(long roleId, Channel channel) {
		this.roleId = roleId;
		this.sid = AttributeUtil.get(channel, SessionAttributeKey.SERVERID);
		// Throwing here, before doProcess, leaves the role's audience entry in place.
		if(sid == null){
			throw new RpgException("End view game, sid=null, roleId="+roleId+"channel="+channel);
		}
		this.data = SystemDataManager.getInstance().getSystemData(SystemCrossServerLadderData_LadderCenter.class);
		if (data == null) {
			throw new RpgException("LadderData == null, serverType="+ApplicationContext.getInstance().getServerType());
		}

		this.mapServer = CenterManager.getInstance().getMapServers().get(sid);
		// A missing map server is only logged; doProcess then skips the load decrement but still
		// removes the entry and notifies the game server.
		if (mapServer == null) {
			log.error("End game, mapServer=null, roleId={}, sid={}", roleId, sid);
		}
	}

	/**
	 * 退出观战方式入口
	 * <p>
	 * @param roleId
	 * @param channel
	 */
	public static void process(long roleId, Channel channel) {
		new ViewGameStopProcessor_ViewToCenter(roleId, channel).doProcess();
	}

	/**
	 * 退出观战(1-减少负载;2-结束观战)
	 */
	private void doProcess() {
		TwoTuple<Integer, Long> tuple = ViewGameCenterManager.getInstance().removeAudiencesMap(roleId);
		// A null result means the role had no entry, for example on a repeated stop, so returning
		// here keeps the load from being lowered twice.
		if(tuple == null){
			log.error("End view game tuple=null, roleId={}, sid={}", roleId, sid);
			return;
		}
		// Stays 0 in the log when no map server was found.
		int value = 0;
		if(mapServer != null){
			value = this.mapServer.updateLoadValue(-1);
		}
		
		// The game server is found by the server id stored at start, not by this channel's sid. If
		// it is gone, the entry has already been removed and the load lowered, but no stop message
		// is sent.
		Server gameServer = CenterManager.getInstance().getNormalServers().get(tuple.getFirst());
		if (gameServer == null) {
			log.error("End view game, mapServer=null, roleId={}, sid={}, tuple={}", roleId, sid, tuple);
			return;
		}else{
			StopViewGameMessage_CenterToGame msg = new StopViewGameMessage_CenterToGame();
			msg.setStopViewGame_CenterToGame(ViewGameProtos.StopViewGame_CenterToGame.newBuilder()
					.setRoleId(roleId)
					.build());
			gameServer.submitMessageAsync(msg, 3);
			log.info("End view game, tuple={}, roleId={}, mapServerId={}, loadValue={}", tuple, roleId, sid, value);
		}
		
		
	}

}
