/*
 * Receives a viewer's stop request, takes the roleId from its protobuf body, and passes it to the
 * manager with the arriving channel.
 */
package com.sh.centerServer.viewGameCenter.handler;

import com.sh.centerServer.viewGameCenter.ViewGameCenterManager;
import com.sh.game.proto.ViewGameProtos;
import com.sh.game.system.viewGame.message.StopViewGameMessage_ViewToCenter;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

/**
 * 停止观战
 */
public class StopViewGameHandler_ViewToCenter extends AbstractHandler {

	@Override
	protected void execute() {
		// Any Exception from the casts or the stop processor is logged and swallowed, so the
		// registry entry is left as it was if the constructor threw.
		try {
			Channel channel = (Channel) getParam();
			StopViewGameMessage_ViewToCenter msg = (StopViewGameMessage_ViewToCenter) getMessage();
			ViewGameProtos.StopViewGame_ViewToCenter req = msg.getStopViewGame_ViewToCenter();
			ViewGameCenterManager.getInstance().stopViewGame_ViewToCenter(req.getRoleId(), channel);
		} catch (Exception e) {
			LOGGER.error("", e);
		}
	}

}
