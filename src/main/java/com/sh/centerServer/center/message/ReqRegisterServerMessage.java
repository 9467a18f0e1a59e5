/*
 * Wraps a protobuf RegisterServerRequest as message 400101; ReqRegisterServerHandler hands the
 * parsed request to CenterManager or SLGManager_Center depending on the center server's role.
 */
package com.sh.centerServer.center.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.CrossServer3v3Protos.RegisterServerRequest;

public class ReqRegisterServerMessage extends AbstractMessage {
	public static final int ID = 400101;
	
	/**
	 * The same RegisterServerRequest type is also the payload of ResMatchCompleteMessage, which
	 * differs only in its id, 400108.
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
