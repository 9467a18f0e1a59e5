/*
 * Wraps one ArmyAttackRank protobuf value as message 168157. Either decode fills it from received
 * bytes or the setter fills it before getContent serializes it back.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.RankProtos.ArmyAttackRank;

/**
 * Message 168157 carrying an ArmyAttackRank; getContent needs a value set first.
 */
public class PersonalInfoRankMessage_GameToCenter extends AbstractMessage {
	public static final int ID = 168157;

	private ArmyAttackRank armyAttackRank;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// parseFrom throws on malformed bytes before the assignment, so a failed decode leaves any
		// earlier value in place.
		armyAttackRank = ArmyAttackRank.parseFrom(bytes);
	}

	public byte[] getContent() {
		return armyAttackRank.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public ArmyAttackRank getArmyAttackRank() {
		return armyAttackRank;
	}

	public void setArmyAttackRank(ArmyAttackRank armyAttackRank) {
		this.armyAttackRank = armyAttackRank;
	}
}
