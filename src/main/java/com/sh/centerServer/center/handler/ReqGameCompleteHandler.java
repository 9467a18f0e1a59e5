/*
 * Records a finished game and acknowledges it to the sender. The decoded GameCompleteMsg supplies
 * the game id, winning side and results list to CenterManager.gameComplete. A ResValidateMessage
 * echoing the request's validate id is then written back on the sender's channel.
 */
package com.sh.centerServer.center.handler;

import com.sh.centerServer.center.CenterManager;
import com.sh.centerServer.center.message.ReqGameCompleteMessage;
import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.game.proto.CrossServer3v3Protos.GameCompleteMsg;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReqGameCompleteHandler extends AbstractHandler {
	private static final Logger log = LoggerFactory.getLogger(ReqGameCompleteHandler.class);

	protected void execute() {
		try {
			log.info("Game complete");
			Channel channel = (Channel)getParam();
			ReqGameCompleteMessage msg = (ReqGameCompleteMessage)getMessage();
			GameCompleteMsg completeMsg = msg.getGameCompleteMsg();
			CenterManager.getInstance().gameComplete(completeMsg.getGameId(), completeMsg.getWinSide(), completeMsg.getResultsList());
			
			// The acknowledgement is built only after gameComplete returns, so if that call
			// throws, the catch logs the error and no acknowledgement is sent.
			ResValidateMessage res = new ResValidateMessage();
			res.setValidateId(msg.getValidateId());
			channel.writeAndFlush(res);
		}catch (Exception e) {
			LOGGER.error("", e);
		}
	}
}
