/*
 * Carries one SLGMapGraph_GameToCenter protobuf as message 168160. The setter fills it before
 * sending, decode fills it on receipt, and getContent serializes it.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.SLGMapGraph_GameToCenter;

/**
 * Message 168160 carrying a SLGMapGraph_GameToCenter; getContent needs a value set first.
 */
public class SLGMapGraphMessage_GameToCenter extends AbstractMessage {
	public static final int ID = 168160;

	private SLGMapGraph_GameToCenter slgMapGraph_GameToCenter;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// parseFrom throws InvalidProtocolBufferException on malformed bytes before the
		// assignment, so the field keeps its earlier value.
		slgMapGraph_GameToCenter = SLGMapGraph_GameToCenter.parseFrom(bytes);
	}

	public byte[] getContent() {
		return slgMapGraph_GameToCenter.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public SLGMapGraph_GameToCenter getSLGMapGraph_GameToCenter() {
		return slgMapGraph_GameToCenter;
	}

	public void setSLGMapGraph_GameToCenter(SLGMapGraph_GameToCenter slgMapGraph_GameToCenter) {
		this.slgMapGraph_GameToCenter = slgMapGraph_GameToCenter;
	}
}
