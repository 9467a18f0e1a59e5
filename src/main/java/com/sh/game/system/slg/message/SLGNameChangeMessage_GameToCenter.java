/*
 * Holds a NameChangeGameToCenter protobuf as message 168182. Decode sets it when bytes arrive or
 * the setter sets it before sending, and getContent encodes the current value.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.NameChangeGameToCenter;

/**
 * Message 168182 carrying a NameChangeGameToCenter; getContent needs a value set first.
 */
public class SLGNameChangeMessage_GameToCenter extends AbstractMessage {
	public static final int ID = 168182;

	private NameChangeGameToCenter nameChangeGameToCenter;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		nameChangeGameToCenter = NameChangeGameToCenter.parseFrom(bytes);
	}

	public byte[] getContent() {
		// Encodes the value held at call time, so a later setter call changes what the next
		// getContent returns.
		return nameChangeGameToCenter.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public NameChangeGameToCenter getNameChangeGameToCenter() {
		return nameChangeGameToCenter;
	}

	public void setNameChangeGameToCenter(NameChangeGameToCenter nameChangeGameToCenter) {
		this.nameChangeGameToCenter = nameChangeGameToCenter;
	}
}
