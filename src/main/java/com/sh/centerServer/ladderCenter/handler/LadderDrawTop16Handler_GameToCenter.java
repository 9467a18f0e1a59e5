/*
 * Handles a game server's top-16 draw request by passing the team id from its match info to
 * LadderCenterManager.drawTop16.
 */
package com.sh.centerServer.ladderCenter.handler;

import com.sh.centerServer.ladderCenter.LadderCenterManager;
import com.sh.game.proto.LadderProtos;
import com.sh.game.system.crossServerLadder.message.LadderTop16RoleRollMessage_GameToCenter;
import com.sh.world.AbstractHandler;

public class LadderDrawTop16Handler_GameToCenter extends AbstractHandler {
	@Override
	protected void execute() {
		try {
			LadderTop16RoleRollMessage_GameToCenter msg = (LadderTop16RoleRollMessage_GameToCenter) this
					.getMessage();
			LadderProtos.LadderMatchInfo req = msg.getLadderMatchInfo();
			// sendMsg is fixed to true for this request, and no channel is needed because no reply
			// is written here.
			LadderCenterManager.getInstance().drawTop16(req.getTeamId(), true);
		} catch (Exception e) {
			LOGGER.error("", e);
		}

	}
}
