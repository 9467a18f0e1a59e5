/*
 * Passes an abandon request's role id, territory id and union id, plus the source channel, to the
 * center SLG manager, then writes a validate acknowledgement on that channel.
 */
package com.sh.centerServer.slgCenter.handler;

import com.sh.centerServer.slgCenter.SLGManager_Center;
import com.sh.game.proto.SLGProtos;
import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.game.system.slg.message.ReqAbandonMessage_GameToCenter;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

public class ReqAbandonHandler_GameToCenter extends AbstractHandler {

	@Override
	protected void execute() {
		try {
			Channel channel = (Channel)this.getParam();
			ReqAbandonMessage_GameToCenter msg = (ReqAbandonMessage_GameToCenter)this.getMessage();
			SLGProtos.AbandonGameToCenter req = msg.getAbandonGameToCenter();
			// The channel is used both by the manager call and for the ack below; the ack is
			// written only once abandonGameToCenter returns without throwing.
			SLGManager_Center.getInstance().abandonGameToCenter(channel, req.getRoleId(), req.getTerritoryId(), req.getUnionId());
			ResValidateMessage res = new ResValidateMessage();
			res.setValidateId(msg.getValidateId());
			channel.writeAndFlush(res);
		} catch (Exception e) {
			LOGGER.error("", e);
		}
	}
}
