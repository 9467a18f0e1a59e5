package com.sh.communication.msg;

public interface MessagePool {

    /**
     * A new message for this id, or null when the id is unknown.
     */
    AbstractMessage getMessage(int id);
}
