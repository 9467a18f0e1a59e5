/*
 * Holds one AbandonCenterToGame protobuf as message 168178. Decode fills it from received bytes,
 * the setter fills it for sending, and getContent serializes whatever is held.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.AbandonCenterToGame;

/**
 * Message 168178 carrying an AbandonCenterToGame; getContent needs a value set first.
 */
public class ReqAbandonMessage_CenterToGame extends AbstractMessage {
	public static final int ID = 168178;

	private AbandonCenterToGame abandonCenterToGame;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// Bad bytes make parseFrom throw before the field is written, so a previous value survives
		// a failed decode.
		abandonCenterToGame = AbandonCenterToGame.parseFrom(bytes);
	}

	public byte[] getContent() {
		return abandonCenterToGame.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public AbandonCenterToGame getAbandonCenterToGame() {
		return abandonCenterToGame;
	}

	public void setAbandonCenterToGame(AbandonCenterToGame abandonCenterToGame) {
		this.abandonCenterToGame = abandonCenterToGame;
	}
}
