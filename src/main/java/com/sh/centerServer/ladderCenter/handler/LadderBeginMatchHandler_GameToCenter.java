/*
 * Handles a game server's begin-match request by taking its team info and passing it, with the
 * sender's channel from getParam, to LadderCenterManager.startMatching_GameToCenter.
 */
package com.sh.centerServer.ladderCenter.handler;

import com.sh.centerServer.ladderCenter.LadderCenterManager;
import com.sh.game.proto.LadderProtos;
import com.sh.game.system.crossServerLadder.message.LadderBeginMatchMessage_GameToCenter;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

/**
 * 开始匹配
 *
 */
public class LadderBeginMatchHandler_GameToCenter extends AbstractHandler {

	@Override
	protected void execute() {
		try {
			Channel channel = (Channel) getParam();
			LadderBeginMatchMessage_GameToCenter msg = (LadderBeginMatchMessage_GameToCenter) this.getMessage();
			LadderProtos.BattlefieTeamInfo battlefieTeamInfo = msg.getBattlefieTeamInfo();
			// No reply is written here; any exception is logged and swallowed.
			LadderCenterManager.getInstance().startMatching_GameToCenter(battlefieTeamInfo, channel);
		} catch (Exception e) {
			LOGGER.error("", e);
		}
	}
}
