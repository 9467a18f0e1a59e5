/*
 * Sends a team's full report from a game server to the center when matching begins; the same
 * team-info type feeds LadderTeam's constructor and update on the center.
 */
package com.sh.game.system.crossServerLadder.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.LadderProtos.BattlefieTeamInfo;

/**
 * Message 147123 carrying a BattlefieTeamInfo; getContent needs a value set first.
 */
public class LadderBeginMatchMessage_GameToCenter extends AbstractMessage {
	public static final int ID = 147123;

	/**
	 * Null on a new instance until decode or the setter runs.
	 */
	private BattlefieTeamInfo battlefieTeamInfo;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// A parse failure throws before the field is replaced.
		battlefieTeamInfo = BattlefieTeamInfo.parseFrom(bytes);
	}

	public byte[] getContent() {
		return battlefieTeamInfo.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public BattlefieTeamInfo getBattlefieTeamInfo() {
		return battlefieTeamInfo;
	}

	public void setBattlefieTeamInfo(BattlefieTeamInfo battlefieTeamInfo) {
		this.battlefieTeamInfo = battlefieTeamInfo;
	}
}
