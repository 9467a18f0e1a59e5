/*
 * Carries an AttackTerritory_CenterToGame protobuf as a message. Received bytes become the field
 * through decode, an outgoing value goes in through the setter, and getContent encodes the field
 * with toByteArray.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.AttackTerritory_CenterToGame;

/**
 * Message 168104 carrying an AttackTerritory_CenterToGame; getContent needs a value set first.
 */
public class AttackTerritoryMessage_CenterToGame extends AbstractMessage {
	public static final int ID = 168104;

	private AttackTerritory_CenterToGame attackTerritory_CenterToGame;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// Malformed bytes throw InvalidProtocolBufferException, and the field keeps its prior
		// value.
		attackTerritory_CenterToGame = AttackTerritory_CenterToGame.parseFrom(bytes);
	}

	public byte[] getContent() {
		// Re-encodes on every call, so the result always reflects the latest stored value.
		return attackTerritory_CenterToGame.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public AttackTerritory_CenterToGame getAttackTerritory_CenterToGame() {
		return attackTerritory_CenterToGame;
	}

	public void setAttackTerritory_CenterToGame(AttackTerritory_CenterToGame attackTerritory_CenterToGame) {
		this.attackTerritory_CenterToGame = attackTerritory_CenterToGame;
	}
}
