/*
 * Wraps one StartViewGame_GameToCenter protobuf as message 165102. Decode and the setter each
 * replace the held value, and getContent serializes it.
 */
package com.sh.game.system.viewGame.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.ViewGameProtos.StartViewGame_GameToCenter;

/**
 * Message 165102 carrying a StartViewGame_GameToCenter; getContent needs a value set first.
 */
public class StartViewGameMessage_GameToCenter extends AbstractMessage {
	public static final int ID = 165102;

	private StartViewGame_GameToCenter startViewGame_GameToCenter;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		startViewGame_GameToCenter = StartViewGame_GameToCenter.parseFrom(bytes);
	}

	public byte[] getContent() {
		return startViewGame_GameToCenter.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public StartViewGame_GameToCenter getStartViewGame_GameToCenter() {
		// Null until decode or the setter has run, and afterwards the latest value either one
		// stored.
		return startViewGame_GameToCenter;
	}

	public void setStartViewGame_GameToCenter(StartViewGame_GameToCenter startViewGame_GameToCenter) {
		this.startViewGame_GameToCenter = startViewGame_GameToCenter;
	}
}
