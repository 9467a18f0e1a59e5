/*
 * Wraps a protobuf GameCompleteMsg as message 400109; ReqGameCompleteHandler reads the game id,
 * winning side and results list from it.
 */
package com.sh.centerServer.center.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.CrossServer3v3Protos.GameCompleteMsg;

public class ReqGameCompleteMessage extends AbstractMessage {
	public static final int ID = 400109;
	
	private GameCompleteMsg gameCompleteMsg;

	/**
	 * Only the protobuf body is parsed here; the validate id the handler echoes is read through
	 * AbstractMessage, not from GameCompleteMsg.
	 */
	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		gameCompleteMsg = GameCompleteMsg.parseFrom(bytes);
	}

	public byte[] getContent() {
		return gameCompleteMsg.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public GameCompleteMsg getGameCompleteMsg() {
		return gameCompleteMsg;
	}

	public void setGameCompleteMsg(GameCompleteMsg gameCompleteMsg) {
		this.gameCompleteMsg = gameCompleteMsg;
	}
}
