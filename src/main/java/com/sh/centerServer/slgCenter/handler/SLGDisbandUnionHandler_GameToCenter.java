/*
 * Extracts a union id from a disband notice, tells the center SLG manager to disband that union,
 * and acknowledges on the source channel with the message's validate id.
 */
package com.sh.centerServer.slgCenter.handler;

import com.sh.centerServer.slgCenter.SLGManager_Center;
import com.sh.game.proto.SLGProtos;
import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.game.system.slg.message.SLGDisbandUnionMessage_GameToCenter;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

public class SLGDisbandUnionHandler_GameToCenter extends AbstractHandler {

	@Override
	protected void execute() {
		try {
			Channel channel = (Channel)this.getParam();
			SLGDisbandUnionMessage_GameToCenter msg = (SLGDisbandUnionMessage_GameToCenter)this.getMessage();
			SLGProtos.DisbandUnionMessage disbandUnionMessage = msg.getDisbandUnionMessage();
			// Only the union id is taken from DisbandUnionMessage and passed on as a long.
			long unionId = disbandUnionMessage.getUnionId();
			// If this throws, the catch logs it and no ResValidateMessage reaches the sender.
			SLGManager_Center.getInstance().disbandUnion_gameToCenter(unionId);
			ResValidateMessage res = new ResValidateMessage();
			res.setValidateId(msg.getValidateId());
			channel.writeAndFlush(res);
		} catch (Exception e) {
			LOGGER.error("", e);
		}
	}
}
