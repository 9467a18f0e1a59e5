package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;

/**
 * Message 168114 with an empty body; decode ignores whatever bytes it is given.
 */
public class SingleRewardMessage_CenterToGame extends AbstractMessage {
	public static final int ID = 168114;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// no payload
	}

	public byte[] getContent() {
		return new byte[0];
	}

	public int getId() {
		return ID;
	}
}
