package com.sh.communication.msg;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * A message on the wire: id, validateId and a body. validateId is 0 when no reply is awaited.
 */
public abstract class AbstractMessage {

    private int validateId;

    public abstract int getId();

    public abstract byte[] getContent();

    public abstract void decode(byte[] bytes) throws InvalidProtocolBufferException;

    public int getValidateId() {
        return validateId;
    }

    public void setValidateId(int validateId) {
        this.validateId = validateId;
    }
}
