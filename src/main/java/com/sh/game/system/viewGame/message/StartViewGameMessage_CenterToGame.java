/*
 * Holds a StartViewGame_CenterToGame protobuf as message 165103. Decode or the setter supplies it
 * and getContent turns it into bytes.
 */
package com.sh.game.system.viewGame.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.ViewGameProtos.StartViewGame_CenterToGame;

/**
 * Message 165103 carrying a StartViewGame_CenterToGame; getContent needs a value set first.
 */
public class StartViewGameMessage_CenterToGame extends AbstractMessage {
	public static final int ID = 165103;

	private StartViewGame_CenterToGame startViewGame_CenterToGame;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		startViewGame_CenterToGame = StartViewGame_CenterToGame.parseFrom(bytes);
	}

	public byte[] getContent() {
		return startViewGame_CenterToGame.toByteArray();
	}

	public int getId() {
		// The id comes from the class constant, so it does not depend on the payload or on whether
		// one is set.
		return ID;
	}

	public StartViewGame_CenterToGame getStartViewGame_CenterToGame() {
		return startViewGame_CenterToGame;
	}

	public void setStartViewGame_CenterToGame(StartViewGame_CenterToGame startViewGame_CenterToGame) {
		this.startViewGame_CenterToGame = startViewGame_CenterToGame;
	}
}
