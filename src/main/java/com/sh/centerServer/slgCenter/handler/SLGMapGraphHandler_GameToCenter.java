/*
 * Asks SLGUtil to send the SLG map graph for the server id named in the request, then acknowledges
 * the request on the incoming channel with its validate id.
 */
package com.sh.centerServer.slgCenter.handler;

import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.centerServer.slgCenter.SLGUtil;
import com.sh.game.proto.SLGProtos;
import com.sh.game.system.slg.message.SLGMapGraphMessage_GameToCenter;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

public class SLGMapGraphHandler_GameToCenter extends AbstractHandler {

	@Override
	protected void execute() {
		try {
			Channel channel = (Channel)this.getParam();
			SLGMapGraphMessage_GameToCenter msg = (SLGMapGraphMessage_GameToCenter)this.getMessage();
			SLGProtos.SLGMapGraph_GameToCenter req = msg.getSLGMapGraph_GameToCenter();
			// Only the server id from the request is used, and the call goes to the static SLGUtil
			// rather than the manager singleton; the ack below runs once it returns.
			SLGUtil.sendSLGMapGraphToGameServer(req.getServerId());
			ResValidateMessage res = new ResValidateMessage();
			res.setValidateId(msg.getValidateId());
			channel.writeAndFlush(res);
		} catch (Exception e) {
			LOGGER.error("", e);
		}
	}
}
