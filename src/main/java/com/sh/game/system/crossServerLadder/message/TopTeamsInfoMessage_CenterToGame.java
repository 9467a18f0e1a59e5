/*
 * Holds one TopTeamsInfo protobuf. decode turns received bytes into it, and getContent turns it
 * back into bytes.
 */
package com.sh.game.system.crossServerLadder.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.LadderProtos.TopTeamsInfo;

/**
 * Message 147136 carrying a TopTeamsInfo; getContent needs a value set first.
 */
public class TopTeamsInfoMessage_CenterToGame extends AbstractMessage {
	public static final int ID = 147136;

	private TopTeamsInfo topTeamsInfo;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// Bad input throws InvalidProtocolBufferException before the field is written, so nothing
		// is half-replaced.
		topTeamsInfo = TopTeamsInfo.parseFrom(bytes);
	}

	public byte[] getContent() {
		return topTeamsInfo.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public TopTeamsInfo getTopTeamsInfo() {
		// Hands out the stored instance directly.
		return topTeamsInfo;
	}

	public void setTopTeamsInfo(TopTeamsInfo topTeamsInfo) {
		this.topTeamsInfo = topTeamsInfo;
	}
}
