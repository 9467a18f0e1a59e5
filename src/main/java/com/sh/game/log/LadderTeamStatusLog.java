/*
 * Immutable record of the status code a team from a given server holds after a given phase; each
 * field is set once in the constructor.
 */
package com.sh.game.log;

/**
 * A ladder team's status code after a phase.
 */
public class LadderTeamStatusLog {

    private final long teamId;

    private final int phase;

    private final int serverId;

    private final int teamStatus;

    public LadderTeamStatusLog(long teamId, int phase, int serverId, int teamStatus) {
        this.teamId = teamId;
        this.phase = phase;
        this.serverId = serverId;
        this.teamStatus = teamStatus;
    }
}
