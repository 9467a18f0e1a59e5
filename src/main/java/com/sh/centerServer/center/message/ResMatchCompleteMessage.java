/*
 * Wraps a protobuf RegisterServerRequest as message 400108; decode and getContent convert between
 * wire bytes and the field.
 */
package com.sh.centerServer.center.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.CrossServer3v3Protos.RegisterServerRequest;

public class ResMatchCompleteMessage extends AbstractMessage {
	public static final int ID = 400108;
	
	/**
	 * Reuses the registration payload type of ReqRegisterServerMessage, id 400101, so the two
	 * messages differ only in id; the field must be set before getContent runs.
	 */
	private RegisterServerRequest registerServerRequest;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		registerServerRequest = RegisterServerRequest.parseFrom(bytes);
	}

	public byte[] getContent() {
		return registerServerRequest.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public RegisterServerRequest getRegisterServerRequest() {
		return registerServerRequest;
	}

	public void setRegisterServerRequest(RegisterServerRequest registerServerRequest) {
		this.registerServerRequest = registerServerRequest;
	}
}
