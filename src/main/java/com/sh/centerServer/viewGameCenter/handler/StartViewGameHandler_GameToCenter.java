/*
 * Receives a game server's start-view request, takes the role, team and group ids from its
 * protobuf body, and passes them to the manager together with the channel the request came in on.
 */
package com.sh.centerServer.viewGameCenter.handler;

import com.sh.centerServer.viewGameCenter.ViewGameCenterManager;
import com.sh.game.proto.ViewGameProtos;
import com.sh.game.system.viewGame.message.StartViewGameMessage_GameToCenter;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

/**
 * 开始观战
 */
public class StartViewGameHandler_GameToCenter extends AbstractHandler {

	@Override
	protected void execute() {
		// Any Exception from the casts or the processor is logged and swallowed here, so a failed
		// request is not retried.
		try {
			System.out.println("StartViewGameHandler_GameToCenter");
			// The processor reads the sending server's id from this channel and writes its reply
			// back on it.
			Channel channel = (Channel) getParam();
			StartViewGameMessage_GameToCenter msg = (StartViewGameMessage_GameToCenter) getMessage();
			ViewGameProtos.StartViewGame_GameToCenter req = msg.getStartViewGame_GameToCenter();
			ViewGameCenterManager.getInstance().startViewGame_GameToCenter(req.getRoleId(), req.getTeamId(),req.getGroupId(), channel);
		} catch (Exception e) {
			LOGGER.error("", e);
		}
	}

}
