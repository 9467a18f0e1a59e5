/*
 * Carries a single SendUnionToCenter_GameToCenter protobuf as message 168102. The setter fills it
 * before sending, decode fills it from received bytes, and getContent turns the current value into
 * bytes.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.SendUnionToCenter_GameToCenter;

/**
 * Message 168102 carrying a SendUnionToCenter_GameToCenter; getContent needs a value set first.
 */
public class SendUnionToCenterMessage_GameToCenter extends AbstractMessage {
	public static final int ID = 168102;

	private SendUnionToCenter_GameToCenter sendUnionToCenter_GameToCenter;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// Each decode overwrites the field; malformed bytes throw first and leave the field as it
		// was.
		sendUnionToCenter_GameToCenter = SendUnionToCenter_GameToCenter.parseFrom(bytes);
	}

	public byte[] getContent() {
		return sendUnionToCenter_GameToCenter.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public SendUnionToCenter_GameToCenter getSendUnionToCenter_GameToCenter() {
		return sendUnionToCenter_GameToCenter;
	}

	public void setSendUnionToCenter_GameToCenter(SendUnionToCenter_GameToCenter sendUnionToCenter_GameToCenter) {
		this.sendUnionToCenter_GameToCenter = sendUnionToCenter_GameToCenter;
	}
}
