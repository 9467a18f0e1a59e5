/*
 * Wraps a protobuf GroupIdInfo as message 400105; it has the same layout as ReqCancelMatchMessage
 * and ResBeginMatchMessage and differs only in id.
 */
package com.sh.centerServer.center.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.CrossServer3v3Protos.GroupIdInfo;

public class ResCancelMatchMessage extends AbstractMessage {
	public static final int ID = 400105;
	
	private GroupIdInfo groupIdInfo;

	/**
	 * Parsing replaces any previously set GroupIdInfo.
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
