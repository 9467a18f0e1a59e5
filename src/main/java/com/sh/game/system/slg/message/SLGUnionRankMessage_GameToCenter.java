/*
 * Holds one SLGUnionRank_GameToCenter protobuf as message 168161. The setter or decode writes it,
 * and getContent reads it back as bytes.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.SLGUnionRank_GameToCenter;

/**
 * Message 168161 carrying a SLGUnionRank_GameToCenter; getContent needs a value set first.
 */
public class SLGUnionRankMessage_GameToCenter extends AbstractMessage {
	public static final int ID = 168161;

	private SLGUnionRank_GameToCenter slgUnionRank_GameToCenter;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		slgUnionRank_GameToCenter = SLGUnionRank_GameToCenter.parseFrom(bytes);
	}

	public byte[] getContent() {
		// Results in a NullPointerException when no value has been set or decoded yet, because the
		// field is dereferenced without a check.
		return slgUnionRank_GameToCenter.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public SLGUnionRank_GameToCenter getSLGUnionRank_GameToCenter() {
		return slgUnionRank_GameToCenter;
	}

	public void setSLGUnionRank_GameToCenter(SLGUnionRank_GameToCenter slgUnionRank_GameToCenter) {
		this.slgUnionRank_GameToCenter = slgUnionRank_GameToCenter;
	}
}
