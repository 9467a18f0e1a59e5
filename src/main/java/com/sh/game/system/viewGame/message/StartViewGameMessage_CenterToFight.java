/*
 * Carries one StartViewGame_CenterToFight protobuf as message 165104. The setter fills it for
 * sending, decode fills it from received bytes, and getContent encodes the held value.
 */
package com.sh.game.system.viewGame.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.ViewGameProtos.StartViewGame_CenterToFight;

/**
 * Message 165104 carrying a StartViewGame_CenterToFight; getContent needs a value set first.
 */
public class StartViewGameMessage_CenterToFight extends AbstractMessage {
	public static final int ID = 165104;

	private StartViewGame_CenterToFight startViewGame_CenterToFight;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// Malformed bytes make parseFrom throw before the field is written, so an earlier value
		// survives.
		startViewGame_CenterToFight = StartViewGame_CenterToFight.parseFrom(bytes);
	}

	public byte[] getContent() {
		return startViewGame_CenterToFight.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public StartViewGame_CenterToFight getStartViewGame_CenterToFight() {
		return startViewGame_CenterToFight;
	}

	public void setStartViewGame_CenterToFight(StartViewGame_CenterToFight startViewGame_CenterToFight) {
		this.startViewGame_CenterToFight = startViewGame_CenterToFight;
	}
}
