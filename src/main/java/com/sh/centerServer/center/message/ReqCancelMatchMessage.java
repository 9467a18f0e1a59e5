/*
 * Wraps a protobuf GroupIdInfo as message 400104. decode parses incoming bytes into the field and
 * getContent serializes it, so the field must be set by decode or the setter before sending.
 */
package com.sh.centerServer.center.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.CrossServer3v3Protos.GroupIdInfo;

public class ReqCancelMatchMessage extends AbstractMessage {
	public static final int ID = 400104;
	
	private GroupIdInfo groupIdInfo;

	/**
	 * parseFrom throws InvalidProtocolBufferException on malformed bytes before assignment,
	 * leaving the previous value in place.
	 */
	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		groupIdInfo = GroupIdInfo.parseFrom(bytes);
	}

	public byte[] getContent() {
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
