/*
 * Holds a SingleOpen_CenterToGame protobuf as message 168112. Decode or the setter supplies it and
 * getContent serializes it.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.SingleOpen_CenterToGame;

/**
 * Message 168112 carrying a SingleOpen_CenterToGame; getContent needs a value set first.
 */
public class SingleOpenMessage_CenterToGame extends AbstractMessage {
	public static final int ID = 168112;

	private SingleOpen_CenterToGame singleOpen_CenterToGame;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		singleOpen_CenterToGame = SingleOpen_CenterToGame.parseFrom(bytes);
	}

	public byte[] getContent() {
		// Throws NullPointerException when called before decode or the setter has provided a
		// value.
		return singleOpen_CenterToGame.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public SingleOpen_CenterToGame getSingleOpen_CenterToGame() {
		return singleOpen_CenterToGame;
	}

	public void setSingleOpen_CenterToGame(SingleOpen_CenterToGame singleOpen_CenterToGame) {
		this.singleOpen_CenterToGame = singleOpen_CenterToGame;
	}
}
