/*
 * Answers a heartbeat by writing a new, empty ReqServerHeartbeatMessage back on the sender's
 * channel; the incoming message's contents are not read.
 */
package com.sh.centerServer.center.handler;

import com.sh.game.share.message.ReqServerHeartbeatMessage;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReqServerHeartbeatHandler extends AbstractHandler{
	private static final Logger log = LoggerFactory.getLogger(ReqServerHeartbeatHandler.class);

	@Override
	protected void execute() {
		try {
			Channel channel = (Channel)getParam();
			// The reply uses the same message class as the request, so the peer gets back the type
			// it sent.
			ReqServerHeartbeatMessage msgRet = new ReqServerHeartbeatMessage();
			channel.writeAndFlush(msgRet);
		}catch (Exception e) {
			LOGGER.error("", e);
		}
	}
}
