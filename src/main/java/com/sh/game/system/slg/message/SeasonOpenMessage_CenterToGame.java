/*
 * Wraps one SeasonOpen_CenterToGame protobuf as message 168110. Decode or the setter supplies it
 * and getContent serializes it.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.SeasonOpen_CenterToGame;

/**
 * Message 168110 carrying a SeasonOpen_CenterToGame; getContent needs a value set first.
 */
public class SeasonOpenMessage_CenterToGame extends AbstractMessage {
	public static final int ID = 168110;

	private SeasonOpen_CenterToGame seasonOpen_CenterToGame;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		seasonOpen_CenterToGame = SeasonOpen_CenterToGame.parseFrom(bytes);
	}

	public byte[] getContent() {
		return seasonOpen_CenterToGame.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public SeasonOpen_CenterToGame getSeasonOpen_CenterToGame() {
		// Returns null until decode or the setter has given the field a value.
		return seasonOpen_CenterToGame;
	}

	public void setSeasonOpen_CenterToGame(SeasonOpen_CenterToGame seasonOpen_CenterToGame) {
		this.seasonOpen_CenterToGame = seasonOpen_CenterToGame;
	}
}
