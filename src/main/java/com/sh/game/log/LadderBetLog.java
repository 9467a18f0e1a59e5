package com.sh.game.log;

/**
 * Bets on a ladder team at the end of a phase. roleId 0 with type 1 is the team's total.
 */
public class LadderBetLog {

    private final long roleId;

    private final long teamId;

    private final int type;

    private final int totalBets;

    private final int odds;

    private final int status;

    public LadderBetLog(long roleId, long teamId, int type, int totalBets, int odds, int status) {
        this.roleId = roleId;
        this.teamId = teamId;
        this.type = type;
        this.totalBets = totalBets;
        this.odds = odds;
        this.status = status;
    }
}
