package com.sh.game.util;

/**
 * Called after a sync send: true when the peer replied, false after all retries failed.
 */
public interface SendAction {

    void afterSend(boolean success);
}
