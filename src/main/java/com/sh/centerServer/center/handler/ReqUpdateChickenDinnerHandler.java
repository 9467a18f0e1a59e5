/*
 * Passes the decoded UpdateResult to CenterManager's single-argument gameComplete overload; unlike
 * the game-complete handler, it sends no acknowledgement and never uses the channel.
 */
package com.sh.centerServer.center.handler;

import com.sh.centerServer.center.CenterManager;
import com.sh.centerServer.center.message.ReqUpdateChickenDinnerMessage;
import com.sh.world.AbstractHandler;

public class ReqUpdateChickenDinnerHandler extends AbstractHandler {
	protected void execute() {
		try {
			ReqUpdateChickenDinnerMessage msg = (ReqUpdateChickenDinnerMessage)getMessage();
			CenterManager.getInstance().gameComplete(msg.getUpdateResult());

		}catch (Exception e) {
			LOGGER.error("", e);
		}
	}
}
