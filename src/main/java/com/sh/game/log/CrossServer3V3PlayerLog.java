package com.sh.game.log;

/**
 * One player of a finished 3v3 game.
 */
public class CrossServer3V3PlayerLog {

    private final long roleId;

    private final long gameId;

    public CrossServer3V3PlayerLog(long roleId, long gameId) {
        this.roleId = roleId;
        this.gameId = gameId;
    }
}
