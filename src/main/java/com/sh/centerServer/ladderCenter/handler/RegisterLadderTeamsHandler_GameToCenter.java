/*
 * Handles a game server's team registration by passing its teams info and channel to
 * LadderCenterManager, then echoing the message's validate id back as a ResValidateMessage.
 */
package com.sh.centerServer.ladderCenter.handler;

import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.centerServer.ladderCenter.LadderCenterManager;
import com.sh.game.proto.LadderProtos;
import com.sh.game.system.crossServerLadder.message.RegisterLadderTeamsMessage_GameToCenter;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

public class RegisterLadderTeamsHandler_GameToCenter extends AbstractHandler {
	@Override
	protected void execute() {
		try {
			Channel channel = (Channel) getParam();
			RegisterLadderTeamsMessage_GameToCenter msg = (RegisterLadderTeamsMessage_GameToCenter) this.getMessage();
			LadderProtos.ServerLadderTeamsInfo serverLadderTeamsInfo = msg.getServerLadderTeamsInfo();
			LadderCenterManager.getInstance().registerTeam_GameToCenter(serverLadderTeamsInfo, channel);
			// 注册成功后执行验证回调
			ResValidateMessage res = new ResValidateMessage();
			// The reply is reached only if registration returned normally, so the sender gets no
			// validation for a failed registration.
			res.setValidateId(msg.getValidateId());
			channel.writeAndFlush(res);
		} catch (Exception e) {
			LOGGER.error("", e);
		}

	}
}
