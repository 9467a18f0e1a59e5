package com.sh.game.util;

/**
 * Time-based ids: (milliseconds << 12) plus a sequence, so never 0 and unique across restarts
 * unless more than 4096 ids a millisecond are taken on average.
 */
public final class IDUtil {

    private static long lastId;

    private IDUtil() {
    }

    public static synchronized long getNewId() {
        lastId = Math.max(System.currentTimeMillis() << 12, lastId + 1);
        return lastId;
    }
}
