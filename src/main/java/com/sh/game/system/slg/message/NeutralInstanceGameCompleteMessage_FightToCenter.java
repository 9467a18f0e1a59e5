/*
 * Carries one NeutralInstance_GameComplete_FightToCenter protobuf between object and byte form.
 * decode parses received bytes into the field, the setter stores a prepared value, and getContent
 * encodes it; getId returns the class constant regardless of content.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.NeutralInstance_GameComplete_FightToCenter;

/**
 * Message 168107 carrying a NeutralInstance_GameComplete_FightToCenter; getContent needs a value set first.
 */
public class NeutralInstanceGameCompleteMessage_FightToCenter extends AbstractMessage {
	public static final int ID = 168107;

	private NeutralInstance_GameComplete_FightToCenter neutralInstance_GameComplete_FightToCenter;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// A parse error throws InvalidProtocolBufferException and leaves the field as it was,
		// since the assignment never runs.
		neutralInstance_GameComplete_FightToCenter = NeutralInstance_GameComplete_FightToCenter.parseFrom(bytes);
	}

	public byte[] getContent() {
		// Builds the byte payload from the held value each time it is called.
		return neutralInstance_GameComplete_FightToCenter.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public NeutralInstance_GameComplete_FightToCenter getNeutralInstance_GameComplete_FightToCenter() {
		return neutralInstance_GameComplete_FightToCenter;
	}

	public void setNeutralInstance_GameComplete_FightToCenter(NeutralInstance_GameComplete_FightToCenter neutralInstance_GameComplete_FightToCenter) {
		this.neutralInstance_GameComplete_FightToCenter = neutralInstance_GameComplete_FightToCenter;
	}
}
