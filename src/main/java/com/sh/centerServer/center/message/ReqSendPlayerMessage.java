/*
 * Wraps a protobuf UserInfo as message 400106; ReqSendPlayerHandler passes the parsed UserInfo to
 * CenterManager.forwardUserInfo and acknowledges with this message's validate id.
 */
package com.sh.centerServer.center.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.CrossServer3v3Protos.UserInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReqSendPlayerMessage extends AbstractMessage {
	private static final Logger log = LoggerFactory.getLogger(ReqSendPlayerMessage.class);
	public static final int ID = 400106;
	
	private UserInfo userInfo;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// Malformed bytes make parseFrom throw before assignment, so userInfo keeps its prior
		// value.
		userInfo = UserInfo.parseFrom(bytes);
	}

	public byte[] getContent() {
		return userInfo.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
