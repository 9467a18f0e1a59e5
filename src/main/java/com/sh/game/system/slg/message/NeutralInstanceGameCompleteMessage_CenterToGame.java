/*
 * Wraps a NeutralInstance_GameComplete_CenterToGame protobuf. The field is filled by decode from
 * bytes or by the setter from an object, and getContent writes it back to bytes with toByteArray.
 * All of these methods read or replace that one field.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.NeutralInstance_GameComplete_CenterToGame;

/**
 * Message 168108 carrying a NeutralInstance_GameComplete_CenterToGame; getContent needs a value set first.
 */
public class NeutralInstanceGameCompleteMessage_CenterToGame extends AbstractMessage {
	public static final int ID = 168108;

	private NeutralInstance_GameComplete_CenterToGame neutralInstance_GameComplete_CenterToGame;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// InvalidProtocolBufferException is thrown before the assignment, so a bad payload never
		// clears a previously decoded value.
		neutralInstance_GameComplete_CenterToGame = NeutralInstance_GameComplete_CenterToGame.parseFrom(bytes);
	}

	public byte[] getContent() {
		// Serializes the current field, so setting a new value between sends changes the later
		// payload.
		return neutralInstance_GameComplete_CenterToGame.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public NeutralInstance_GameComplete_CenterToGame getNeutralInstance_GameComplete_CenterToGame() {
		return neutralInstance_GameComplete_CenterToGame;
	}

	public void setNeutralInstance_GameComplete_CenterToGame(NeutralInstance_GameComplete_CenterToGame neutralInstance_GameComplete_CenterToGame) {
		this.neutralInstance_GameComplete_CenterToGame = neutralInstance_GameComplete_CenterToGame;
	}
}
