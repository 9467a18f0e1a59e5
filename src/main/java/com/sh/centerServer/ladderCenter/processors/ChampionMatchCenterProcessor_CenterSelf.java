/*
 * Runs one pass of champion-stage matching over the manager's list of team pairs. A game is
 * started for a pair only when both teams are present and not failed, each has fought fewer than
 * five times, neither is already in a game, and both have rested at least three minutes since
 * their last fight. The whole pass is skipped during the first three minutes after the current
 * phase starts. Each pair that is not started is logged with its reason and the current status,
 * and it is looked at again on the next pass.
 */
package com.sh.centerServer.ladderCenter.processors;

import com.sh.centerServer.ladderCenter.LadderCenterManager;
import com.sh.centerServer.ladderCenter.tasks.LadderCenterUtil;
import com.sh.commons.tuple.TwoTuple;
import com.sh.game.system.crossServerLadder.LadderLocalManager;
import com.sh.game.system.crossServerLadder.LadderTeam;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChampionMatchCenterProcessor_CenterSelf {
    private static final Logger log = LoggerFactory.getLogger(ChampionMatchCenterProcessor_CenterSelf.class);
    private List<TwoTuple<LadderTeam, LadderTeam>> championTeams;

    private ChampionMatchCenterProcessor_CenterSelf() {
        this.championTeams = LadderCenterManager.getInstance().getChampionTeams();
    }

    public static void process() {
        new ChampionMatchCenterProcessor_CenterSelf().doProcess();
    }

    private void doProcess() {
        long startTime = LadderLocalManager.getInstance().currentPhaseStartTime();
        long now = System.currentTimeMillis();
        // 180000 ms is three minutes, used both as the phase warm-up and as the rest gap each team
        // needs.
        long restTime = 180000L;
        int currentPhase = LadderCenterManager.getInstance().getStatus();
        // For example, a phase that started at 1,000,000 ms with now at 1,150,000 ms gives 150,000
        // < 180,000, so no pair is examined on this pass.
        if (now - startTime < restTime) {
            log.info("ChampionMatch, < 3 min");
        } else {
            Iterator<TwoTuple<LadderTeam, LadderTeam>> tupleIterator = this.championTeams.iterator();

            while (tupleIterator.hasNext()) {
                TwoTuple<LadderTeam, LadderTeam> tuple = tupleIterator.next();
                LadderTeam team_A = tuple.getFirst();
                LadderTeam team_B = tuple.getSecond();
                if (team_A != null && !team_A.isFailed() && team_B != null && !team_B.isFailed()) {
                    int count1 = team_A.getFightCount();
                    int count2 = team_B.getFightCount();
                    int max = 5;
                    // This uses the same cap of 5 fights that common matching uses to drop teams
                    // from its queue.
                    if (count1 < max && count2 < max) {
                        // A non-zero gameId means the team is already in a game, so the pair waits
                        // for a later pass.
                        if (team_A.getGameId() != 0L || team_B.getGameId() != 0L) {
                            log.info("Matching champion busying, team1={}, gameId1={}, team2={}, gameId2={}, phase={}", team_A.getTeamId(), team_A.getGameId(), team_B.getTeamId(), team_B.getGameId(), currentPhase);
                            continue;
                        }

                        long time1 = now - team_A.getLastFightTime();
                        long time2 = now - team_B.getLastFightTime();
                        // Both teams must have rested. For example, time1 = 200,000 with time2 =
                        // 120,000 leaves the pair waiting.
                        if (time1 >= restTime && time2 >= restTime) {
                            LadderCenterUtil.createGame(team_A, team_B, 0L);
                            continue;
                        }

                        log.info("Matching champion, team resting, team1={}, time1={}, team2={}, time2={}, phase={}", team_A.getTeamId(), time1, team_B.getTeamId(), time2, currentPhase);
                        continue;
                    }

                    log.info("Matching champion, fight max, team1={}, count1={}, team2={}, count2={}, phase={}", team_A.getTeamId(), count1, team_B.getTeamId(), count2, currentPhase);
                    continue;
                }

                log.info("ChampionMatch, no live teams, team1={}, team2={}, phase={}", team_A == null ? 0L : team_A.getTeamId(), team_B == null ? 0L : team_B.getTeamId(), currentPhase);
            }

        }
    }
}
