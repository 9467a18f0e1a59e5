/*
 * Reloads configuration data from the config data path in the application options; the request
 * payload is not read, and a reload failure is only logged.
 */
package com.sh.centerServer.center.handler;

import com.sh.common.config.ConfigDataManager;
import com.sh.game.world.ApplicationContext;
import com.sh.world.AbstractHandler;

public class ReqReloadConfigHandler extends AbstractHandler {

	@Override
	protected void execute() {
		try {
			ConfigDataManager.getInstance().reload(ApplicationContext.getInstance().getOption().getConfigDataPah());
		} catch (Exception e) {
			LOGGER.error("", e);
		}
	}

}
