/*
 * Forwards a union-combine notice to the center SLG manager's combineUnionGameToCenter and
 * acknowledges it with a ResValidateMessage carrying the incoming validate id.
 */
package com.sh.centerServer.slgCenter.handler;

import com.sh.centerServer.slgCenter.SLGManager_Center;
import com.sh.game.proto.SLGProtos;
import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.game.system.slg.message.SLGCombineUnionMessage_GameToCenter;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

public class SLGCombineUnionHandler_GameToCenter extends AbstractHandler {

	@Override
	protected void execute() {
		try {
			Channel channel = (Channel)this.getParam();
			SLGCombineUnionMessage_GameToCenter msg = (SLGCombineUnionMessage_GameToCenter)this.getMessage();
			SLGProtos.UnionCombineGameToCenter unionCombineGameToCenter = msg.getUnionCombineGameToCenter();
			// The full UnionCombineGameToCenter proto is passed on; the ack that follows is sent
			// only if this call completes, otherwise the exception is logged by the catch.
			SLGManager_Center.getInstance().combineUnionGameToCenter(unionCombineGameToCenter);
			ResValidateMessage res = new ResValidateMessage();
			res.setValidateId(msg.getValidateId());
			channel.writeAndFlush(res);
		} catch (Exception e) {
			LOGGER.error("", e);
		}
	}
}
