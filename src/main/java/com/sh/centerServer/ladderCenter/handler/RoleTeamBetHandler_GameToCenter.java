/*
 * Handles a game server's bet request by passing the team id and bet amount from the request to
 * LadderCenterManager.bet_GameToCenter.
 */
package com.sh.centerServer.ladderCenter.handler;

import com.sh.centerServer.ladderCenter.LadderCenterManager;
import com.sh.game.proto.LadderProtos;
import com.sh.game.system.crossServerLadder.message.RoleTeamBetMessage_GameToCenter;
import com.sh.world.AbstractHandler;

/**
 * 下注
 *
 */
public class RoleTeamBetHandler_GameToCenter extends AbstractHandler {

	@Override
	protected void execute() {
		try {
			RoleTeamBetMessage_GameToCenter msg = (RoleTeamBetMessage_GameToCenter) this.getMessage();
			LadderProtos.RoleTeamBetInfo req = msg.getRoleTeamBetInfo();
			// No channel is read and no reply is sent; any exception is logged and swallowed.
			LadderCenterManager.getInstance().bet_GameToCenter(req.getTeamId(), req.getBets());
		} catch (Exception e) {
			LOGGER.error("", e);
		}

	}
}
