/*
 * Unpacks an attack-territory request and hands the source channel, attacking union id, attacking
 * role id and target territory id to the center SLG manager singleton, with any exception logged
 * and swallowed.
 */
package com.sh.centerServer.slgCenter.handler;

import com.sh.centerServer.slgCenter.SLGManager_Center;
import com.sh.game.proto.SLGProtos;
import com.sh.game.system.slg.message.AttackTerritoryMessage_GameToCenter;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

public class AttackTerritoryHandler_GameToCenter extends AbstractHandler {

	@Override
	protected void execute() {
		try {
			Channel channel = (Channel)this.getParam();
			AttackTerritoryMessage_GameToCenter msg = (AttackTerritoryMessage_GameToCenter)this.getMessage();
			SLGProtos.AttackTerritory_GameToCenter content = msg.getAttackTerritory_GameToCenter();
			// Unlike the other handlers in this package, no ResValidateMessage is written here;
			// the channel goes to the manager as its first argument instead.
			SLGManager_Center.getInstance().attackTerritory(channel, content.getAttackUnionId(), content.getAttackRoleId(), content.getBeAttackedTerritoryId());
		} catch (Exception e) {
			LOGGER.error("", e);
		}
	}
}
