/*
 * Wraps a CombineServer protobuf as message 168184. Decode and the setter both replace the single
 * held value, and getContent encodes it.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.CombineServer;

/**
 * Message 168184 carrying a CombineServer; getContent needs a value set first.
 */
public class SLGCombineServerMessage_GameToCenter extends AbstractMessage {
	public static final int ID = 168184;

	private CombineServer combineServer;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// A decode that fails on malformed input throws before the assignment and keeps the old
		// value.
		combineServer = CombineServer.parseFrom(bytes);
	}

	public byte[] getContent() {
		return combineServer.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public CombineServer getCombineServer() {
		return combineServer;
	}

	public void setCombineServer(CombineServer combineServer) {
		this.combineServer = combineServer;
	}
}
