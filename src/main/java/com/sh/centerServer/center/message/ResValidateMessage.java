/*
 * Empty acknowledgement with message id 400100: decode ignores its bytes and getContent returns a
 * zero-length array, while handlers set its validate id to echo a request's.
 */
package com.sh.centerServer.center.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;

public class ResValidateMessage extends AbstractMessage {
	public static final int ID = 400100;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// no payload
	}

	public byte[] getContent() {
		return new byte[0];
	}

	public int getId() {
		return ID;
	}
}
