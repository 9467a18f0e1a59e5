/*
 * Wraps a CreateFightInstance_CenterToFight protobuf as a message. decode fills the field from
 * received bytes, the setter fills it from a built object, and getContent serializes the same
 * field, so one instance can serve both directions.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.CreateFightInstance_CenterToFight;

/**
 * Message 168105 carrying a CreateFightInstance_CenterToFight; getContent needs a value set first.
 */
public class CreateFightInstanceMessage_CenterToFight extends AbstractMessage {
	public static final int ID = 168105;

	private CreateFightInstance_CenterToFight createFightInstance_CenterToFight;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// When the bytes do not parse, the exception propagates and the earlier value is left
		// untouched.
		createFightInstance_CenterToFight = CreateFightInstance_CenterToFight.parseFrom(bytes);
	}

	public byte[] getContent() {
		// Encodes the field as it is at call time through toByteArray.
		return createFightInstance_CenterToFight.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public CreateFightInstance_CenterToFight getCreateFightInstance_CenterToFight() {
		return createFightInstance_CenterToFight;
	}

	public void setCreateFightInstance_CenterToFight(CreateFightInstance_CenterToFight createFightInstance_CenterToFight) {
		this.createFightInstance_CenterToFight = createFightInstance_CenterToFight;
	}
}
