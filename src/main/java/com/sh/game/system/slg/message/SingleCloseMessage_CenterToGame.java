/*
 * Wraps one SingleClose_CenterToGame protobuf as message 168113. Decode or the setter supplies it
 * and getContent encodes it.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.SingleClose_CenterToGame;

/**
 * Message 168113 carrying a SingleClose_CenterToGame; getContent needs a value set first.
 */
public class SingleCloseMessage_CenterToGame extends AbstractMessage {
	public static final int ID = 168113;

	private SingleClose_CenterToGame singleClose_CenterToGame;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// parseFrom throws InvalidProtocolBufferException on malformed bytes before the
		// assignment, so the prior value stays.
		singleClose_CenterToGame = SingleClose_CenterToGame.parseFrom(bytes);
	}

	public byte[] getContent() {
		return singleClose_CenterToGame.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public SingleClose_CenterToGame getSingleClose_CenterToGame() {
		return singleClose_CenterToGame;
	}

	public void setSingleClose_CenterToGame(SingleClose_CenterToGame singleClose_CenterToGame) {
		this.singleClose_CenterToGame = singleClose_CenterToGame;
	}
}
