/*
 * Holds one DisbandUnionMessage protobuf as message 168185, supplied by decode or the setter and
 * encoded by getContent.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.DisbandUnionMessage;

/**
 * Message 168185 carrying a DisbandUnionMessage; getContent needs a value set first.
 */
public class SLGDisbandUnionMessage_GameToCenter extends AbstractMessage {
	public static final int ID = 168185;

	private DisbandUnionMessage disbandUnionMessage;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// Each call replaces the held value; on malformed bytes parseFrom throws first and nothing
		// is replaced.
		disbandUnionMessage = DisbandUnionMessage.parseFrom(bytes);
	}

	public byte[] getContent() {
		return disbandUnionMessage.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public DisbandUnionMessage getDisbandUnionMessage() {
		return disbandUnionMessage;
	}

	public void setDisbandUnionMessage(DisbandUnionMessage disbandUnionMessage) {
		this.disbandUnionMessage = disbandUnionMessage;
	}
}
