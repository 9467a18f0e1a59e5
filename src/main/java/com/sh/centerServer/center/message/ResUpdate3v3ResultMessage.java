/*
 * Wraps a protobuf UpdateResult as message 400110; decode parses it from wire bytes, and
 * getContent serializes it for sending.
 */
package com.sh.centerServer.center.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.CrossServer3v3Protos.UpdateResult;

public class ResUpdate3v3ResultMessage extends AbstractMessage {
	public static final int ID = 400110;
	
	/**
	 * Shares the UpdateResult type with ReqUpdateChickenDinnerMessage, id 400111; it must be set
	 * before getContent is called.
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
