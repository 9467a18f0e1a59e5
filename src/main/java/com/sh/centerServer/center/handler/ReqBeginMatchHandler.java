/*
 * Handles a begin-match request by casting the handler parameter to the sender's Netty channel and
 * passing the decoded MatchInfo with that channel to CenterManager.beginMatch; any exception is
 * only logged.
 */
package com.sh.centerServer.center.handler;

import com.sh.centerServer.center.CenterManager;
import com.sh.centerServer.center.message.ReqBeginMatchMessage;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

public class ReqBeginMatchHandler extends AbstractHandler {
	protected void execute() {
		try {
			Channel channel = (Channel)getParam();
			ReqBeginMatchMessage msg = (ReqBeginMatchMessage)getMessage();
			CenterManager.getInstance().beginMatch(msg.getMatchInfo(), channel);
		}catch (Exception e) {
			LOGGER.error("", e);
		}

	}
}
