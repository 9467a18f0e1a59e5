/*
 * Wraps one UnionCombineGameToCenter protobuf as message 168183. Received bytes reach it through
 * decode, outgoing values through the setter, and getContent converts the held value to bytes.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.UnionCombineGameToCenter;

/**
 * Message 168183 carrying an UnionCombineGameToCenter; getContent needs a value set first.
 */
public class SLGCombineUnionMessage_GameToCenter extends AbstractMessage {
	public static final int ID = 168183;

	private UnionCombineGameToCenter unionCombineGameToCenter;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		unionCombineGameToCenter = UnionCombineGameToCenter.parseFrom(bytes);
	}

	public byte[] getContent() {
		return unionCombineGameToCenter.toByteArray();
	}

	public int getId() {
		// Returns the class constant, so every instance reports the same id regardless of its
		// content or whether any is set.
		return ID;
	}

	public UnionCombineGameToCenter getUnionCombineGameToCenter() {
		return unionCombineGameToCenter;
	}

	public void setUnionCombineGameToCenter(UnionCombineGameToCenter unionCombineGameToCenter) {
		this.unionCombineGameToCenter = unionCombineGameToCenter;
	}
}
