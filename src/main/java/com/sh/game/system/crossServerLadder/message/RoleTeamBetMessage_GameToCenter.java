/*
 * Carries a single RoleTeamBetInfo protobuf. decode and the setter both store it, getContent
 * encodes it with toByteArray, and getId reports the class constant.
 */
package com.sh.game.system.crossServerLadder.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.LadderProtos.RoleTeamBetInfo;

/**
 * Message 147134 carrying a RoleTeamBetInfo; getContent needs a value set first.
 */
public class RoleTeamBetMessage_GameToCenter extends AbstractMessage {
	public static final int ID = 147134;

	private RoleTeamBetInfo roleTeamBetInfo;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// A parse failure throws InvalidProtocolBufferException and skips the assignment, keeping
		// the prior value.
		roleTeamBetInfo = RoleTeamBetInfo.parseFrom(bytes);
	}

	public byte[] getContent() {
		return roleTeamBetInfo.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public RoleTeamBetInfo getRoleTeamBetInfo() {
		return roleTeamBetInfo;
	}

	public void setRoleTeamBetInfo(RoleTeamBetInfo roleTeamBetInfo) {
		this.roleTeamBetInfo = roleTeamBetInfo;
	}
}
