/*
 * Relays a rename of some SLG entity to the center SLG manager, passing type, id, server id, new
 * name, old name and union id, then acknowledges with the message's validate id.
 */
package com.sh.centerServer.slgCenter.handler;

import com.sh.centerServer.slgCenter.SLGManager_Center;
import com.sh.game.proto.SLGProtos;
import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.game.system.slg.message.SLGNameChangeMessage_GameToCenter;
import com.sh.world.AbstractHandler;

import io.netty.channel.Channel;

public class SLGNameChangeHandler_GameToCenter extends AbstractHandler {

	@Override
	protected void execute() {
		try {
			Channel channel = (Channel)this.getParam();
			SLGNameChangeMessage_GameToCenter msg = (SLGNameChangeMessage_GameToCenter)this.getMessage();
			SLGProtos.NameChangeGameToCenter req = msg.getNameChangeGameToCenter();
			// The six fields are passed by position with the new name before the old name, so this
			// order must stay aligned with modifyName's parameter list.
			SLGManager_Center.getInstance().modifyName(
					req.getType(), // 类型
					req.getId(), // id
					req.getServerId(), // 服id
					req.getNewName(), // 新名称
					req.getOldName(),// 旧名称
					req.getUnionId()); // 联军id
			ResValidateMessage res = new ResValidateMessage();
			res.setValidateId(msg.getValidateId());
			channel.writeAndFlush(res);
		} catch (Exception e) {
			// A failure in modifyName or in a cast is logged here and leaves the rename
			// unacknowledged.
			LOGGER.error("", e);
		}
	}
}
