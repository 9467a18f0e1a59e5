/*
 * Holds an SLGMapInfoChange protobuf for sending or receiving. decode parses bytes into it, and
 * getContent encodes it back.
 */
package com.sh.game.system.slg.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.SLGProtos.SLGMapInfoChange;

/**
 * Message 168109 carrying a SLGMapInfoChange; getContent needs a value set first.
 */
public class PartTerritoryChangeMessage_CenterToGame extends AbstractMessage {
	public static final int ID = 168109;

	private SLGMapInfoChange slgMapInfoChange;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		// Bad bytes throw InvalidProtocolBufferException before assignment, keeping the earlier
		// value.
		slgMapInfoChange = SLGMapInfoChange.parseFrom(bytes);
	}

	public byte[] getContent() {
		return slgMapInfoChange.toByteArray();
	}

	public int getId() {
		return ID;
	}

	/**
	 * The accessor names spell the type with an upper-case SLG prefix.
	 */
	public SLGMapInfoChange getSLGMapInfoChange() {
		return slgMapInfoChange;
	}

	public void setSLGMapInfoChange(SLGMapInfoChange slgMapInfoChange) {
		this.slgMapInfoChange = slgMapInfoChange;
	}
}
