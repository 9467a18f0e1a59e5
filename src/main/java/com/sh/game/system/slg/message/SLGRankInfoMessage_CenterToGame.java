/*
 * Wraps one SLGRankInfo_CenterToGame protobuf at a time as message 168163. Decode or the setter
 * supplies it and getContent serializes it.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.SLGRankInfo_CenterToGame;

/**
 * Message 168163 carrying a SLGRankInfo_CenterToGame; getContent needs a value set first.
 */
public class SLGRankInfoMessage_CenterToGame extends AbstractMessage {
	public static final int ID = 168163;

	private SLGRankInfo_CenterToGame slgRankInfo_CenterToGame;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// Replaces any earlier value; malformed bytes throw InvalidProtocolBufferException before
		// the field is touched.
		slgRankInfo_CenterToGame = SLGRankInfo_CenterToGame.parseFrom(bytes);
	}

	public byte[] getContent() {
		return slgRankInfo_CenterToGame.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public SLGRankInfo_CenterToGame getSLGRankInfo_CenterToGame() {
		return slgRankInfo_CenterToGame;
	}

	public void setSLGRankInfo_CenterToGame(SLGRankInfo_CenterToGame slgRankInfo_CenterToGame) {
		this.slgRankInfo_CenterToGame = slgRankInfo_CenterToGame;
	}
}
