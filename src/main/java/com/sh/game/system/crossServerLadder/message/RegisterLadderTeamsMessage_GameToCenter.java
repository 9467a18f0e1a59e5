/*
 * Wraps a ServerLadderTeamsInfo protobuf as a message. The field is filled either by decode from
 * received bytes or by the setter, and getContent serializes whatever is held at that moment.
 */
package com.sh.game.system.crossServerLadder.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.LadderProtos.ServerLadderTeamsInfo;

/**
 * Message 147129 carrying a ServerLadderTeamsInfo; getContent needs a value set first.
 */
public class RegisterLadderTeamsMessage_GameToCenter extends AbstractMessage {
	public static final int ID = 147129;

	private ServerLadderTeamsInfo serverLadderTeamsInfo;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// Replaces any earlier value. An InvalidProtocolBufferException for bad bytes leaves the
		// old value untouched.
		serverLadderTeamsInfo = ServerLadderTeamsInfo.parseFrom(bytes);
	}

	public byte[] getContent() {
		// Encodes the current field on every call, so a later setter call changes what the next
		// call returns.
		return serverLadderTeamsInfo.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public ServerLadderTeamsInfo getServerLadderTeamsInfo() {
		return serverLadderTeamsInfo;
	}

	public void setServerLadderTeamsInfo(ServerLadderTeamsInfo serverLadderTeamsInfo) {
		this.serverLadderTeamsInfo = serverLadderTeamsInfo;
	}
}
