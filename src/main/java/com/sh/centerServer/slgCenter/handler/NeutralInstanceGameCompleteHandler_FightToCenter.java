/*
 * Forwards a neutral-instance game-complete report to the center SLG manager and, when that call
 * succeeds, writes a ResValidateMessage carrying the incoming validate id on the channel it
 * arrived on.
 */
package com.sh.centerServer.slgCenter.handler;

import com.sh.centerServer.slgCenter.SLGManager_Center;
import com.sh.game.proto.SLGProtos;
import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.game.system.slg.message.NeutralInstanceGameCompleteMessage_FightToCenter;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

public class NeutralInstanceGameCompleteHandler_FightToCenter extends AbstractHandler {

	@Override
	protected void execute() {
		try {
			Channel channel = (Channel)this.getParam();
			NeutralInstanceGameCompleteMessage_FightToCenter msg = (NeutralInstanceGameCompleteMessage_FightToCenter)this.getMessage();
			SLGProtos.NeutralInstance_GameComplete_FightToCenter content = msg.getNeutralInstance_GameComplete_FightToCenter();
			SLGManager_Center.getInstance().gameComplete_NeutralInstance(content);
			ResValidateMessage res = new ResValidateMessage();
			res.setValidateId(msg.getValidateId());
			channel.writeAndFlush(res);
		} catch (Exception e) {
			// Any exception, including a failed cast of the param to Channel or of the message
			// type, ends here: it is logged with an empty text and the acknowledgement above is
			// skipped.
			LOGGER.error("", e);
		}
	}
}
