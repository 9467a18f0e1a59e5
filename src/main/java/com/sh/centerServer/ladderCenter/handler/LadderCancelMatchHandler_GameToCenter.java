/*
 * Handles a game server's cancel-match request by passing only the team id from the cancel info,
 * with the sender's channel, to LadderCenterManager.stopMatching_GameToCenter.
 */
package com.sh.centerServer.ladderCenter.handler;

import com.sh.centerServer.ladderCenter.LadderCenterManager;
import com.sh.game.proto.LadderProtos;
import com.sh.game.system.crossServerLadder.message.LadderCancelMatchMessage_GameToCenter;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

/**
 * 取消匹配
 *
 */
public class LadderCancelMatchHandler_GameToCenter extends AbstractHandler {

	@Override
	protected void execute() {
		try {
			Channel channel = (Channel) getParam();
			LadderCancelMatchMessage_GameToCenter msg = (LadderCancelMatchMessage_GameToCenter) this.getMessage();
			LadderProtos.LadderCancelMatchInfo req = msg.getLadderCancelMatchInfo();
			// Nothing is answered here; any exception, including a failed cast, is logged and
			// swallowed.
			LadderCenterManager.getInstance().stopMatching_GameToCenter(req.getTeamId(), channel);
		} catch (Exception e) {
			LOGGER.error("", e);
		}
	}
}
