/*
 * Carries a ladder game result from the fight server to the center: the fight side sets the result
 * and getContent serializes it, while the center rebuilds it with decode.
 */
package com.sh.game.system.crossServerLadder.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.LadderProtos.LadderBattleResult;

/**
 * Message 147132 carrying a LadderBattleResult; getContent needs a value set first.
 */
public class LadderBattleCompleteInfoMessage_FightToCenter extends AbstractMessage {
	public static final int ID = 147132;

	/**
	 * Null on a new instance until decode or the setter runs.
	 */
	private LadderBattleResult ladderBattleResult;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// If parsing fails, the exception leaves the previous value in place.
		ladderBattleResult = LadderBattleResult.parseFrom(bytes);
	}

	public byte[] getContent() {
		return ladderBattleResult.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public LadderBattleResult getLadderBattleResult() {
		return ladderBattleResult;
	}

	public void setLadderBattleResult(LadderBattleResult ladderBattleResult) {
		this.ladderBattleResult = ladderBattleResult;
	}
}
