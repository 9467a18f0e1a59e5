/*
 * Carries a match cancellation from the center to game servers; the same payload type is used by
 * the game-to-center message, but this class has its own id.
 */
package com.sh.game.system.crossServerLadder.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.LadderProtos.LadderCancelMatchInfo;

/**
 * Message 147126 carrying a LadderCancelMatchInfo; getContent needs a value set first.
 */
public class LadderCancelMatchMessage_CenterToGame extends AbstractMessage {
	public static final int ID = 147126;

	/**
	 * Stays null until decode or the setter gives it a value.
	 */
	private LadderCancelMatchInfo ladderCancelMatchInfo;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// If the bytes are malformed, parseFrom throws and the field keeps its old value.
		ladderCancelMatchInfo = LadderCancelMatchInfo.parseFrom(bytes);
	}

	public byte[] getContent() {
		return ladderCancelMatchInfo.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public LadderCancelMatchInfo getLadderCancelMatchInfo() {
		return ladderCancelMatchInfo;
	}

	public void setLadderCancelMatchInfo(LadderCancelMatchInfo ladderCancelMatchInfo) {
		this.ladderCancelMatchInfo = ladderCancelMatchInfo;
	}
}
