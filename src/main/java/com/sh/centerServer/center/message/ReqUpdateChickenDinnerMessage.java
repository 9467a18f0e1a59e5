/*
 * Wraps a protobuf UpdateResult as message 400111; ReqUpdateChickenDinnerHandler hands the parsed
 * result to CenterManager.gameComplete.
 */
package com.sh.centerServer.center.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.CrossServer3v3Protos.UpdateResult;

public class ReqUpdateChickenDinnerMessage extends AbstractMessage {
	public static final int ID = 400111;
	
	/**
	 * The same UpdateResult type is the payload of ResUpdate3v3ResultMessage, id 400110; only the
	 * id separates them.
	 */
	private UpdateResult updateResult;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		updateResult = UpdateResult.parseFrom(bytes);
	}

	public byte[] getContent() {
		return updateResult.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public UpdateResult getUpdateResult() {
		return updateResult;
	}

	public void setUpdateResult(UpdateResult updateResult) {
		this.updateResult = updateResult;
	}
}
