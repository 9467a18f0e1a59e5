package com.sh.game.share.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;

/**
 * Message 301106 with an empty body; decode ignores whatever bytes it is given.
 */
public class ReqServerHeartbeatMessage extends AbstractMessage {
	public static final int ID = 301106;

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
