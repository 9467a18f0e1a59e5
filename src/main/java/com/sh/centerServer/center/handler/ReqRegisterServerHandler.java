/*
 * Registers a connecting server with this center server. The decoded RegisterServerRequest and the
 * sender's channel go to CenterManager when the application runs as a 3v3 or ladder center. They
 * go to SLGManager_Center when it runs as an SLG center.
 */
package com.sh.centerServer.center.handler;

import com.sh.centerServer.center.CenterManager;
import com.sh.centerServer.center.message.ReqRegisterServerMessage;
import com.sh.centerServer.slgCenter.SLGManager_Center;
import com.sh.game.proto.CrossServer3v3Protos.RegisterServerRequest;
import com.sh.game.world.ApplicationContext;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

public class ReqRegisterServerHandler extends AbstractHandler {

	protected void execute() {
		try {
			Channel channel = (Channel)getParam();
			ReqRegisterServerMessage msg = (ReqRegisterServerMessage)getMessage();
			RegisterServerRequest registerServerRequest = msg.getRegisterServerRequest();
			// Route the registration to the manager matching this center server's role
			if (ApplicationContext.getInstance().is3v3CenterServer() || ApplicationContext.getInstance().isLadderCenterServer()) {
				// The 3v3/ladder test runs first, so if a role check for SLG were also true,
				// CenterManager would still receive the registration.
				CenterManager.getInstance().registerServer(registerServerRequest, channel);
			}else if (ApplicationContext.getInstance().isSLGCenterServer()) {
				// When none of the three role checks is true, neither manager is called, and
				// nothing is logged or sent back.
				SLGManager_Center.getInstance().registerServer(registerServerRequest, channel);
			}
		} catch (Exception e) {
			LOGGER.error("", e);
		}
	}

}
