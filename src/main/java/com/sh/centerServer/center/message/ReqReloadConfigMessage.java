/*
 * Wraps a protobuf ReloadConfigReq as message 400112; decode parses the received bytes into the
 * field, and getContent serializes it for sending.
 */
package com.sh.centerServer.center.message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.CrossServer3v3Protos.ReloadConfigReq;

public class ReqReloadConfigMessage extends AbstractMessage {
	public static final int ID = 400112;
	
	private ReloadConfigReq reloadConfigReq;

	public void decode(byte[] bytes) throws InvalidProtocolBufferException {
		reloadConfigReq = ReloadConfigReq.parseFrom(bytes);
	}

	public byte[] getContent() {
		// The field must first be set by decode or setReloadConfigReq; otherwise toByteArray is
		// called on null and this throws NullPointerException.
		return reloadConfigReq.toByteArray();
	}

	public int getId() {
		return ID;
	}

	public ReloadConfigReq getReloadConfigReq() {
		return reloadConfigReq;
	}

	public void setReloadConfigReq(ReloadConfigReq reloadConfigReq) {
		this.reloadConfigReq = reloadConfigReq;
	}
}
