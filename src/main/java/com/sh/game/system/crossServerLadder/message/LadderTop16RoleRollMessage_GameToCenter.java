/*
 * Holds one LadderMatchInfo protobuf and converts it between object and byte form. decode parses
 * incoming bytes into the field, and getContent serializes that same field back out.
 */
package com.sh.game.system.crossServerLadder.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.LadderProtos.LadderMatchInfo;

/**
 * Message 147128 carrying a LadderMatchInfo; getContent needs a value set first.
 */
public class LadderTop16RoleRollMessage_GameToCenter extends AbstractMessage {
	public static final int ID = 147128;

	private LadderMatchInfo ladderMatchInfo;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// On malformed bytes parseFrom throws before the assignment, so the previously held value
		// stays in place.
		ladderMatchInfo = LadderMatchInfo.parseFrom(bytes);
	}

	public byte[] getContent() {
		return ladderMatchInfo.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public LadderMatchInfo getLadderMatchInfo() {
		// Returns the held instance itself rather than a copy.
		return ladderMatchInfo;
	}

	public void setLadderMatchInfo(LadderMatchInfo ladderMatchInfo) {
		this.ladderMatchInfo = ladderMatchInfo;
	}
}
