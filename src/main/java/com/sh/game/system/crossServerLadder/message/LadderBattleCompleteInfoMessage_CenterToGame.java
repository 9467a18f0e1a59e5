/*
 * Carries a finished ladder game's outcome from the center to game servers as protobuf; the sender
 * fills it through the setter and the receiver through decode.
 */
package com.sh.game.system.crossServerLadder.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.LadderProtos.LadderBattleCompleteInfo;

/**
 * Message 147133 carrying a LadderBattleCompleteInfo; getContent needs a value set first.
 */
public class LadderBattleCompleteInfoMessage_CenterToGame extends AbstractMessage {
	public static final int ID = 147133;

	/**
	 * Stays null on a new instance until one of those two paths runs.
	 */
	private LadderBattleCompleteInfo ladderBattleCompleteInfo;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// parseFrom throws InvalidProtocolBufferException on bad bytes, and then the assignment
		// never happens.
		ladderBattleCompleteInfo = LadderBattleCompleteInfo.parseFrom(bytes);
	}

	public byte[] getContent() {
		return ladderBattleCompleteInfo.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public LadderBattleCompleteInfo getLadderBattleCompleteInfo() {
		return ladderBattleCompleteInfo;
	}

	public void setLadderBattleCompleteInfo(LadderBattleCompleteInfo ladderBattleCompleteInfo) {
		this.ladderBattleCompleteInfo = ladderBattleCompleteInfo;
	}
}
