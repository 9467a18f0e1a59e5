/*
 * Reads an army-attack rank entry from the message, passes it to the manager's insertPersonalRank,
 * and acknowledges with the message's validate id.
 */
package com.sh.centerServer.slgCenter.handler;

import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.centerServer.slgCenter.SLGManager_Center;
import com.sh.game.proto.RankProtos;
import com.sh.game.system.slg.message.PersonalInfoRankMessage_GameToCenter;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

public class PersonalInfoRankHandler_GameToCenter extends AbstractHandler {

	@Override
	protected void execute() {
		try {
			Channel channel = (Channel)this.getParam();
			PersonalInfoRankMessage_GameToCenter msg = (PersonalInfoRankMessage_GameToCenter)this.getMessage();
			// The payload is a RankProtos type taken straight from the message wrapper, not an
			// SLGProtos content object like in the other handlers here.
			RankProtos.ArmyAttackRank armyAttackRank = msg.getArmyAttackRank();
			SLGManager_Center.getInstance().insertPersonalRank(armyAttackRank);
			ResValidateMessage res = new ResValidateMessage();
			res.setValidateId(msg.getValidateId());
			// Reached only if insertPersonalRank did not throw, so a missing ack is the only sign
			// of failure.
			channel.writeAndFlush(res);
		} catch (Exception e) {
			LOGGER.error("", e);
		}
	}

}
