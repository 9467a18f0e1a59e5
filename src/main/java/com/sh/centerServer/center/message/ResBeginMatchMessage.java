/*
 * Wraps a protobuf GroupIdInfo as message 400103, the same payload type as the cancel request and
 * response; decode parses it and getContent serializes it.
 */
package com.sh.centerServer.center.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.CrossServer3v3Protos.GroupIdInfo;

public class ResBeginMatchMessage extends AbstractMessage {
	public static final int ID = 400103;
	
	private GroupIdInfo groupIdInfo;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		groupIdInfo = GroupIdInfo.parseFrom(bytes);
	}

	public byte[] getContent() {
		// Set the group info before sending; an unset field makes this call throw.
		return groupIdInfo.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public GroupIdInfo getGroupIdInfo() {
		return groupIdInfo;
	}

	public void setGroupIdInfo(GroupIdInfo groupIdInfo) {
		this.groupIdInfo = groupIdInfo;
	}
}
