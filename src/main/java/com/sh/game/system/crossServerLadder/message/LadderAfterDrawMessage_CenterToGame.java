/*
 * Wraps the center's after-draw data for game servers: decode fills the field from received
 * protobuf bytes, and getContent serializes the value set by the sender.
 */
package com.sh.game.system.crossServerLadder.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.LadderProtos.LadderAfterDrawInfo;

/**
 * Message 147130 carrying a LadderAfterDrawInfo; getContent needs a value set first.
 */
public class LadderAfterDrawMessage_CenterToGame extends AbstractMessage {
	public static final int ID = 147130;

	/**
	 * Null until decode or the setter runs.
	 */
	private LadderAfterDrawInfo ladderAfterDrawInfo;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// A malformed payload throws before the assignment, so the field keeps its earlier value.
		ladderAfterDrawInfo = LadderAfterDrawInfo.parseFrom(bytes);
	}

	public byte[] getContent() {
		return ladderAfterDrawInfo.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public LadderAfterDrawInfo getLadderAfterDrawInfo() {
		return ladderAfterDrawInfo;
	}

	public void setLadderAfterDrawInfo(LadderAfterDrawInfo ladderAfterDrawInfo) {
		this.ladderAfterDrawInfo = ladderAfterDrawInfo;
	}
}
