/*
 * Holds one AskUnionToGames_CenterToGame protobuf and moves it between object and byte form.
 * decode parses into the field, the setter stores an already built one, and getContent serializes
 * whichever was stored last.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.AskUnionToGames_CenterToGame;

/**
 * Message 168101 carrying an AskUnionToGames_CenterToGame; getContent needs a value set first.
 */
public class AskUnionToGamesMessage_CenterToGame extends AbstractMessage {
	public static final int ID = 168101;

	private AskUnionToGames_CenterToGame askUnionToGames_CenterToGame;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// A parse failure raises InvalidProtocolBufferException before the assignment, so the
		// earlier value is kept.
		askUnionToGames_CenterToGame = AskUnionToGames_CenterToGame.parseFrom(bytes);
	}

	public byte[] getContent() {
		return askUnionToGames_CenterToGame.toByteArray();
	}

	/**
	 * Returns the class constant, which is identical for every instance.
	 */
	public int getId() {
		return ID;
	}

	public AskUnionToGames_CenterToGame getAskUnionToGames_CenterToGame() {
		return askUnionToGames_CenterToGame;
	}

	public void setAskUnionToGames_CenterToGame(AskUnionToGames_CenterToGame askUnionToGames_CenterToGame) {
		this.askUnionToGames_CenterToGame = askUnionToGames_CenterToGame;
	}
}
