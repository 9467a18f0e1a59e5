/*
 * Wraps an UpdateLadderTeamStatusInfo protobuf. decode parses bytes into the single field, the
 * getter exposes it, and getContent re-encodes it with toByteArray.
 */
package com.sh.game.system.crossServerLadder.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.LadderProtos.UpdateLadderTeamStatusInfo;

/**
 * Message 147135 carrying an UpdateLadderTeamStatusInfo; getContent needs a value set first.
 */
public class UpdateLadderTeamStatusMessage_CenterToGame extends AbstractMessage {
	public static final int ID = 147135;

	private UpdateLadderTeamStatusInfo updateLadderTeamStatusInfo;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// Overwrites the field only after a successful parse. Bad input throws
		// InvalidProtocolBufferException and keeps the previous value.
		updateLadderTeamStatusInfo = UpdateLadderTeamStatusInfo.parseFrom(bytes);
	}

	public byte[] getContent() {
		// Encodes whatever is held at call time, so a setter call between two sends changes the
		// second payload.
		return updateLadderTeamStatusInfo.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public UpdateLadderTeamStatusInfo getUpdateLadderTeamStatusInfo() {
		return updateLadderTeamStatusInfo;
	}

	public void setUpdateLadderTeamStatusInfo(UpdateLadderTeamStatusInfo updateLadderTeamStatusInfo) {
		this.updateLadderTeamStatusInfo = updateLadderTeamStatusInfo;
	}
}
