/*
 * Immutable record of one team's outcome in one ladder game: phase, result code, score and elapsed
 * time are fixed at construction, and the class has no getters.
 */
package com.sh.game.log;

/**
 * One team's result of a ladder game.
 */
public class LadderBattleLog {

    private final long teamId;

    private final long gameId;

    private final int realStatus;

    private final int win;

    private final int score;

    private final int passedTime;

    public LadderBattleLog(long teamId, long gameId, int realStatus, int win, int score, int passedTime) {
        this.teamId = teamId;
        this.gameId = gameId;
        this.realStatus = realStatus;
        this.win = win;
        this.score = score;
        this.passedTime = passedTime;
    }
}
