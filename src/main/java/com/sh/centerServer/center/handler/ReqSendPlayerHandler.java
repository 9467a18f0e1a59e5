/*
 * Passes a decoded UserInfo to CenterManager.forwardUserInfo, then acknowledges the sender with a
 * ResValidateMessage carrying the request's validate id.
 */
package com.sh.centerServer.center.handler;

import com.sh.centerServer.center.CenterManager;
import com.sh.centerServer.center.message.ReqSendPlayerMessage;
import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

public class ReqSendPlayerHandler extends AbstractHandler {
	protected void execute() {
		try {
			ReqSendPlayerMessage msg = (ReqSendPlayerMessage)getMessage();
			CenterManager.getInstance().forwardUserInfo(msg.getUserInfo());
			
			// The channel is read only after forwarding succeeds, so an exception from
			// forwardUserInfo skips the acknowledgement entirely.
			Channel channel = (Channel)getParam();
			ResValidateMessage res = new ResValidateMessage();
			res.setValidateId(msg.getValidateId());
			channel.writeAndFlush(res);
		}catch (Exception e) {
			LOGGER.error("", e);
		}
	}
}
