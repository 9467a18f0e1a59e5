/*
 * Applies a flag-instance game-complete report through the center SLG manager, then acknowledges
 * it by echoing the message's validate id back on the same channel.
 */
package com.sh.centerServer.slgCenter.handler;

import com.sh.centerServer.slgCenter.SLGManager_Center;
import com.sh.game.proto.SLGProtos;
import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.game.system.slg.message.FlagInstanceGameCompleteMessage_FightToCenter;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

public class FlagInstanceGameCompleteHandler_FightToCenter extends AbstractHandler {

	@Override
	protected void execute() {
		try {
			Channel channel = (Channel)this.getParam();
			FlagInstanceGameCompleteMessage_FightToCenter msg = (FlagInstanceGameCompleteMessage_FightToCenter)this.getMessage();
			SLGProtos.FlagInstance_GameComplete_FightToCenter content = msg.getFlagInstance_GameComplete_FightToCenter();
			SLGManager_Center.getInstance().gameComplete_FlagInstance(content);
			// The acknowledgement is built only after gameComplete_FlagInstance returns normally;
			// if it throws, the catch logs the error and this validate id is never sent back.
			ResValidateMessage res = new ResValidateMessage();
			res.setValidateId(msg.getValidateId());
			channel.writeAndFlush(res);
		} catch (Exception e) {
			LOGGER.error("", e);
		}
	}
}
