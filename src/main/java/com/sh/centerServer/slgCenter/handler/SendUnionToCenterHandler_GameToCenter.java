/*
 * Passes a batch of union data, together with the sender's server id and open-server day, to the
 * center SLG manager's receiveUnion, then acknowledges with the incoming validate id.
 */
package com.sh.centerServer.slgCenter.handler;

import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.centerServer.slgCenter.SLGManager_Center;
import com.sh.game.proto.SLGProtos;
import com.sh.game.system.slg.message.SendUnionToCenterMessage_GameToCenter;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

public class SendUnionToCenterHandler_GameToCenter extends AbstractHandler {

	@Override
	protected void execute() {
		try {
			Channel channel = (Channel)getParam();
			SendUnionToCenterMessage_GameToCenter msg = (SendUnionToCenterMessage_GameToCenter)this.getMessage();
			SLGProtos.SendUnionToCenter_GameToCenter content = msg.getSendUnionToCenter_GameToCenter();
			// All three values go in one call, the list handed over as the proto returns it; the
			// ack below follows only if receiveUnion completes without throwing.
			SLGManager_Center.getInstance().receiveUnion(content.getServerId(), content.getOpenServerDay(), content.getUnionsDataList());
			ResValidateMessage res = new ResValidateMessage();
			res.setValidateId(msg.getValidateId());
			channel.writeAndFlush(res);
		} catch (Exception e) {
			// Errors are logged with an empty message and swallowed, so the sender sees only a
			// missing acknowledgement.
			LOGGER.error("", e);
		}
	}
}
