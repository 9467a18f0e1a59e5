/*
 * Wraps an SLGMapGraph protobuf as message 168162. Decode or the setter supplies the value and
 * getContent encodes it.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.SLGMapGraph;

/**
 * Message 168162 carrying a SLGMapGraph; getContent needs a value set first.
 */
public class SLGMapGraphMessage_CenterToGame extends AbstractMessage {
	public static final int ID = 168162;

	private SLGMapGraph slgMapGraph;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		slgMapGraph = SLGMapGraph.parseFrom(bytes);
	}

	public byte[] getContent() {
		return slgMapGraph.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public SLGMapGraph getSLGMapGraph() {
		// Null until decode or the setter has run.
		return slgMapGraph;
	}

	public void setSLGMapGraph(SLGMapGraph slgMapGraph) {
		this.slgMapGraph = slgMapGraph;
	}
}
