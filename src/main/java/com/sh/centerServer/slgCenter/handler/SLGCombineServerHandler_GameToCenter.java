/*
 * Hands the whole CombineServer proto to the manager's afterCombineServer and then acknowledges
 * the message by echoing its validate id on the same channel.
 */
package com.sh.centerServer.slgCenter.handler;

import com.sh.centerServer.slgCenter.SLGManager_Center;
import com.sh.game.proto.SLGProtos;
import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.game.system.slg.message.SLGCombineServerMessage_GameToCenter;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

public class SLGCombineServerHandler_GameToCenter extends AbstractHandler {

	@Override
	protected void execute() {
		try {
			Channel channel = (Channel)this.getParam();
			SLGCombineServerMessage_GameToCenter msg = (SLGCombineServerMessage_GameToCenter)this.getMessage();
			SLGProtos.CombineServer req = msg.getCombineServer();
			// The request is forwarded as received; if afterCombineServer throws, the error is
			// only logged and the ack is skipped.
			SLGManager_Center.getInstance().afterCombineServer(req);
			ResValidateMessage res = new ResValidateMessage();
			res.setValidateId(msg.getValidateId());
			channel.writeAndFlush(res);
		} catch (Exception e) {
			LOGGER.error("", e);
		}
	}
}
