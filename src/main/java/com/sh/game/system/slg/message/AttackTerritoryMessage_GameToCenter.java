/*
 * Carries an AttackTerritory_GameToCenter protobuf. decode and the setter both fill the single
 * field, and getContent serializes it with toByteArray for sending.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.AttackTerritory_GameToCenter;

/**
 * Message 168103 carrying an AttackTerritory_GameToCenter; getContent needs a value set first.
 */
public class AttackTerritoryMessage_GameToCenter extends AbstractMessage {
	public static final int ID = 168103;

	private AttackTerritory_GameToCenter attackTerritory_GameToCenter;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// Replaces the field only when parsing succeeds. An InvalidProtocolBufferException leaves
		// the old content in place.
		attackTerritory_GameToCenter = AttackTerritory_GameToCenter.parseFrom(bytes);
	}

	public byte[] getContent() {
		return attackTerritory_GameToCenter.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public AttackTerritory_GameToCenter getAttackTerritory_GameToCenter() {
		// Hands back the stored instance, not a copy.
		return attackTerritory_GameToCenter;
	}

	public void setAttackTerritory_GameToCenter(AttackTerritory_GameToCenter attackTerritory_GameToCenter) {
		this.attackTerritory_GameToCenter = attackTerritory_GameToCenter;
	}
}
