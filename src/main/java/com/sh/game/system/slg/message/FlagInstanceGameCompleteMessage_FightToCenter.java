/*
 * Holds one FlagInstance_GameComplete_FightToCenter protobuf. decode turns incoming bytes into the
 * field, the setter stores an outgoing value, getContent converts the field back into bytes, and
 * getId reports the class constant alongside it.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.FlagInstance_GameComplete_FightToCenter;

/**
 * Message 168167 carrying a FlagInstance_GameComplete_FightToCenter; getContent needs a value set first.
 */
public class FlagInstanceGameCompleteMessage_FightToCenter extends AbstractMessage {
	public static final int ID = 168167;

	private FlagInstance_GameComplete_FightToCenter flagInstance_GameComplete_FightToCenter;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// The field is assigned only after parseFrom succeeds. Bad bytes throw
		// InvalidProtocolBufferException and keep whatever was held before.
		flagInstance_GameComplete_FightToCenter = FlagInstance_GameComplete_FightToCenter.parseFrom(bytes);
	}

	public byte[] getContent() {
		// Produces a fresh byte array from the held value on each call.
		return flagInstance_GameComplete_FightToCenter.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public FlagInstance_GameComplete_FightToCenter getFlagInstance_GameComplete_FightToCenter() {
		return flagInstance_GameComplete_FightToCenter;
	}

	public void setFlagInstance_GameComplete_FightToCenter(FlagInstance_GameComplete_FightToCenter flagInstance_GameComplete_FightToCenter) {
		this.flagInstance_GameComplete_FightToCenter = flagInstance_GameComplete_FightToCenter;
	}
}
