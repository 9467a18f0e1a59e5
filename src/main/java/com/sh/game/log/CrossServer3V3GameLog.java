package com.sh.game.log;

/**
 * A finished 3v3 game with its groups and results as JSON.
 */
public class CrossServer3V3GameLog {

    private final long gameId;

    private final String result;

    public CrossServer3V3GameLog(long gameId, String result) {
        this.gameId = gameId;
        this.result = result;
    }
}
