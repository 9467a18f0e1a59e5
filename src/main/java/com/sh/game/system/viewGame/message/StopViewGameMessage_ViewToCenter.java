/*
 * Holds one StopViewGame_ViewToCenter protobuf as message 165110. Decode or the setter supplies it
 * and getContent encodes it.
 */
package com.sh.game.system.viewGame.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.ViewGameProtos.StopViewGame_ViewToCenter;

/**
 * Message 165110 carrying a StopViewGame_ViewToCenter; getContent needs a value set first.
 */
public class StopViewGameMessage_ViewToCenter extends AbstractMessage {
	public static final int ID = 165110;

	private StopViewGame_ViewToCenter stopViewGame_ViewToCenter;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		stopViewGame_ViewToCenter = StopViewGame_ViewToCenter.parseFrom(bytes);
	}

	public byte[] getContent() {
		// Encodes the value held at the time of the call; with none set this throws
		// NullPointerException.
		return stopViewGame_ViewToCenter.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public StopViewGame_ViewToCenter getStopViewGame_ViewToCenter() {
		return stopViewGame_ViewToCenter;
	}

	public void setStopViewGame_ViewToCenter(StopViewGame_ViewToCenter stopViewGame_ViewToCenter) {
		this.stopViewGame_ViewToCenter = stopViewGame_ViewToCenter;
	}
}
