/*
 * Handles a game server's repeat team registration on the center: it registers the reported teams
 * with the same call as a first registration, then answers on the same channel with the message's
 * validate id.
 */
package com.sh.game.system.crossServerLadder.handler;

import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.centerServer.ladderCenter.LadderCenterManager;
import com.sh.game.system.crossServerLadder.message.LadderRegisterTeamAgainMessage_GameToCenter;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

/**
 * 游戏服重新注册队伍, 与首次注册走同一流程
 */
public class LadderRegisterTeamAgainHandler_GameToCenter extends AbstractHandler {
	@Override
	protected void execute() {
		// Errors are only logged; if registration throws, no validation reply is sent back.
		try {
			Channel channel = (Channel) getParam();
			LadderRegisterTeamAgainMessage_GameToCenter msg = (LadderRegisterTeamAgainMessage_GameToCenter) this.getMessage();
			LadderCenterManager.getInstance().registerTeam_GameToCenter(msg.getServerLadderTeamsInfo(), channel);
			ResValidateMessage res = new ResValidateMessage();
			res.setValidateId(msg.getValidateId());
			channel.writeAndFlush(res);
		} catch (Exception e) {
			LOGGER.error("", e);
		}
	}
}
