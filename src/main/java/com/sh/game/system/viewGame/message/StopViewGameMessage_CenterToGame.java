/*
 * Carries a StopViewGame_CenterToGame protobuf as message 165111. Decode fills it on receipt or
 * the setter fills it before sending, and getContent encodes it.
 */
package com.sh.game.system.viewGame.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.ViewGameProtos.StopViewGame_CenterToGame;

/**
 * Message 165111 carrying a StopViewGame_CenterToGame; getContent needs a value set first.
 */
public class StopViewGameMessage_CenterToGame extends AbstractMessage {
	public static final int ID = 165111;

	private StopViewGame_CenterToGame stopViewGame_CenterToGame;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// A failed parse throws before the assignment, so the field keeps whatever it held.
		stopViewGame_CenterToGame = StopViewGame_CenterToGame.parseFrom(bytes);
	}

	public byte[] getContent() {
		return stopViewGame_CenterToGame.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public StopViewGame_CenterToGame getStopViewGame_CenterToGame() {
		return stopViewGame_CenterToGame;
	}

	public void setStopViewGame_CenterToGame(StopViewGame_CenterToGame stopViewGame_CenterToGame) {
		this.stopViewGame_CenterToGame = stopViewGame_CenterToGame;
	}
}
