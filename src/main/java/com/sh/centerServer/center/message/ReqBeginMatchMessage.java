/*
 * Carries a protobuf MatchInfo under message id 400102: decode parses received bytes into the
 * field, and getContent serializes it back for sending.
 */
package com.sh.centerServer.center.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.CrossServer3v3Protos.MatchInfo;

public class ReqBeginMatchMessage extends AbstractMessage {
	public static final int ID = 400102;
	
	private MatchInfo matchInfo;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		matchInfo = MatchInfo.parseFrom(bytes);
	}

	public byte[] getContent() {
		// Requires matchInfo to be set first by decode or setMatchInfo.
		return matchInfo.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public MatchInfo getMatchInfo() {
		return matchInfo;
	}

	public void setMatchInfo(MatchInfo matchInfo) {
		this.matchInfo = matchInfo;
	}
}
