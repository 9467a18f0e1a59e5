/*
 * Carries one AbandonGameToCenter protobuf as message 168177. The setter or decode supplies the
 * value, and getContent turns it back into bytes.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.AbandonGameToCenter;

/**
 * Message 168177 carrying an AbandonGameToCenter; getContent needs a value set first.
 */
public class ReqAbandonMessage_GameToCenter extends AbstractMessage {
	public static final int ID = 168177;

	private AbandonGameToCenter abandonGameToCenter;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		abandonGameToCenter = AbandonGameToCenter.parseFrom(bytes);
	}

	public byte[] getContent() {
		// Throws NullPointerException when neither decode nor the setter has supplied a value,
		// since toByteArray is called on the field directly.
		return abandonGameToCenter.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public AbandonGameToCenter getAbandonGameToCenter() {
		return abandonGameToCenter;
	}

	public void setAbandonGameToCenter(AbandonGameToCenter abandonGameToCenter) {
		this.abandonGameToCenter = abandonGameToCenter;
	}
}
