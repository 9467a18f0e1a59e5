/*
 * Handles a cancel-match request: the handler parameter is cast to the sender's Netty channel, and
 * the decoded GroupIdInfo is passed with it to CenterManager.cancelMatch; any exception is only
 * logged.
 */
package com.sh.centerServer.center.handler;

import com.sh.centerServer.center.CenterManager;
import com.sh.centerServer.center.message.ReqCancelMatchMessage;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

public class ReqCancelMatchHandler extends AbstractHandler {
	protected void execute() {
		try {
			Channel channel = (Channel)getParam();
			ReqCancelMatchMessage msg = (ReqCancelMatchMessage)getMessage();
			CenterManager.getInstance().cancelMatch(msg.getGroupIdInfo(), channel);
		}catch (Exception e) {
			LOGGER.error("", e);
		}
	}
}
