/*
 * Handles a fight server's battle-complete message by passing its result to LadderCenterManager,
 * then echoes the message's validate id back on the sender's channel as a ResValidateMessage.
 */
package com.sh.centerServer.ladderCenter.handler;

import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.centerServer.ladderCenter.LadderCenterManager;
import com.sh.game.proto.LadderProtos;
import com.sh.game.system.crossServerLadder.message.LadderBattleCompleteInfoMessage_FightToCenter;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

/**
 * 更新战斗结果信息
 *
 */
public class LadderBattleCompleteInfoHandler_FightToCenter extends AbstractHandler {

	@Override
	protected void execute() {
		try {
			Channel channel = (Channel) getParam();
			LadderBattleCompleteInfoMessage_FightToCenter msg = (LadderBattleCompleteInfoMessage_FightToCenter) this
					.getMessage();
			LadderProtos.LadderBattleResult result = msg.getLadderBattleResult();
			LadderCenterManager.getInstance().updateResultProcessor_FightToCenter(result);
			// The acknowledgement is built only if result processing returned normally; an
			// exception skips it and is just logged.
			ResValidateMessage res = new ResValidateMessage();
			res.setValidateId(msg.getValidateId());
			channel.writeAndFlush(res);
		} catch (Exception e) {
			LOGGER.error("", e);
		}
	}
}
