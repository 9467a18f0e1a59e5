/*
 * Triggers SLGRankUtil to send the SLG union rank to the server id given in the request, then
 * echoes the validate id back on the same channel as acknowledgement.
 */
package com.sh.centerServer.slgCenter.handler;

import com.sh.centerServer.slgCenter.SLGRankUtil;
import com.sh.game.proto.SLGProtos;
import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.game.system.slg.message.SLGUnionRankMessage_GameToCenter;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

public class SLGUnionRankHandler_GameToCenter extends AbstractHandler {

	@Override
	protected void execute() {
		try {
			Channel channel=(Channel)this.getParam();
			SLGUnionRankMessage_GameToCenter msg = (SLGUnionRankMessage_GameToCenter)this.getMessage();
			SLGProtos.SLGUnionRank_GameToCenter req = msg.getSLGUnionRank_GameToCenter();
			// Only the server id is read from the request; ranking is delegated to the static
			// SLGRankUtil rather than the manager singleton.
			SLGRankUtil.sendSLGRankToGameServer(req.getServerId());
			// Written only if sendSLGRankToGameServer returns normally; any exception skips it.
			ResValidateMessage res = new ResValidateMessage();
			res.setValidateId(msg.getValidateId());
			channel.writeAndFlush(res);
		}catch (Exception e) {
			LOGGER.error("", e);
		}
	}
}
