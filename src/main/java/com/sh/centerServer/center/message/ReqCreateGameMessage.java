/*
 * Wraps a protobuf CreateGameRequest as message 400107; decode fills the field from wire bytes,
 * and getContent turns it back into bytes.
 */
package com.sh.centerServer.center.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.CrossServer3v3Protos.CreateGameRequest;

public class ReqCreateGameMessage extends AbstractMessage {
	public static final int ID = 400107;
	
	/**
	 * Null until decode or setCreateGameRequest runs; getContent needs it set, since it calls
	 * toByteArray on it directly.
	 */
	private CreateGameRequest createGameRequest;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		createGameRequest = CreateGameRequest.parseFrom(bytes);
	}

	public byte[] getContent() {
		return createGameRequest.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public CreateGameRequest getCreateGameRequest() {
		return createGameRequest;
	}

	public void setCreateGameRequest(CreateGameRequest createGameRequest) {
		this.createGameRequest = createGameRequest;
	}
}
