/*
 * Carries a SeasonClose_CenterToGame protobuf as message 168111. Decode builds it from received
 * bytes, the setter supplies it from code, and getContent encodes the held value.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.SeasonClose_CenterToGame;

/**
 * Message 168111 carrying a SeasonClose_CenterToGame; getContent needs a value set first.
 */
public class SeasonCloseMessage_CenterToGame extends AbstractMessage {
	public static final int ID = 168111;

	private SeasonClose_CenterToGame seasonClose_CenterToGame;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// On malformed input parseFrom throws before the assignment, leaving any previous value in
		// the field.
		seasonClose_CenterToGame = SeasonClose_CenterToGame.parseFrom(bytes);
	}

	public byte[] getContent() {
		return seasonClose_CenterToGame.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public SeasonClose_CenterToGame getSeasonClose_CenterToGame() {
		return seasonClose_CenterToGame;
	}

	public void setSeasonClose_CenterToGame(SeasonClose_CenterToGame seasonClose_CenterToGame) {
		this.seasonClose_CenterToGame = seasonClose_CenterToGame;
	}
}
