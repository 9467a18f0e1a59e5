/*
 * Pairs the teams waiting in the common matching queue. doProcess first works out an nb-value
 * split point from the ranked, non-failed teams. It then filters the queue down to eligible teams,
 * pruning the rest and telling game servers to cancel for failed or fought-out teams. For each
 * remaining team it randomly picks an opponent from its suitable list and starts a game. Each
 * successful pair is recorded in both directions in the manager's matched multimap, and both teams
 * leave the working list. Suitability prefers the opposite nb half and an opponent not met before,
 * and each rule relaxes after a wait of 40 s and 90 s respectively.
 */
package com.sh.centerServer.ladderCenter.processors;

import com.google.common.collect.Multimap;
import com.sh.centerServer.ladderCenter.LadderCenterManager;
import com.sh.centerServer.ladderCenter.tasks.LadderCenterUtil;
import com.sh.game.entity.system.SystemCrossServerLadderData_LadderCenter;
import com.sh.game.entity.system.SystemDataManager;
import com.sh.game.proto.LadderProtos;
import com.sh.game.system.RpgException;
import com.sh.game.system.crossServerLadder.LadderTeam;
import com.sh.game.system.crossServerLadder.message.LadderCancelMatchMessage_CenterToGame;
import com.sh.game.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonMatchCenterProcessor_CenterSelf {
    private static final Logger log = LoggerFactory.getLogger(CommonMatchCenterProcessor_CenterSelf.class);
    private SystemCrossServerLadderData_LadderCenter data;

    private CommonMatchCenterProcessor_CenterSelf() {
        this.data = SystemDataManager.getInstance().getSystemData(SystemCrossServerLadderData_LadderCenter.class);
        if (this.data == null) {
            throw new RpgException("数据错误");
        }
    }

    public static void process() {
        new CommonMatchCenterProcessor_CenterSelf().doProcess();
    }

    private void doProcess() {
        log.info("CommonMatchCenterProcessor_CenterSelf Common Match");
        int middleNbValue = this.getMiddleNbValue();
        int status = LadderCenterManager.getInstance().getStatus();
        log.info("CommonMatchCenterProcessor_CenterSelf Common Match middleNbValue={} status={}", middleNbValue, status);
        List<LadderTeam> lawfulList = this.getLawFulLadderTeams(status);
        // This is the same map that getLawFulLadderTeams just pruned; its values are read as the
        // time each team began waiting.
        ConcurrentMap<Long, Long> matchingTeams = LadderCenterManager.getInstance().selectMatchingTeams();
        Multimap<Long, Long> matchedTeams = LadderCenterManager.getInstance().getMatchedTeams();
        long now = System.currentTimeMillis();
        log.info("CommonMatchCenterProcessor_CenterSelf Common Match 还有几个={}", matchingTeams.size());

        for (int i = 0; i < lawfulList.size(); ++i) {
            LadderTeam sourceTeam = lawfulList.get(i);
            List<LadderTeam> suitableTeamList = this.getSuitableTeamList(middleNbValue, lawfulList, matchingTeams, matchedTeams, now, i, sourceTeam);
            // A null choice is only logged, and the source team stays in the list so later teams
            // can still pick it.
            LadderTeam target = Utils.randomChoose(suitableTeamList);
            if (target == null) {
                log.error("CommonMatchCenterProcessor target == null, sourceTeamId={}, suitableSize={}", sourceTeam.getTeamId(), suitableTeamList.size());
            } else if (LadderCenterUtil.createGame(sourceTeam, target, 0L)) {
                matchedTeams.put(sourceTeam.getTeamId(), target.getTeamId());
                matchedTeams.put(target.getTeamId(), sourceTeam.getTeamId());
                // getSuitableTeamList stored this index as the target's position in lawfulList
                // during this iteration's scan, so it stays valid until the removals below.
                int j = target.getIndex();
                // remove both matched teams and step back so the next unmatched team is not skipped
                lawfulList.remove(i);
                lawfulList.remove(j > i ? j - 1 : j);
                // For i=2 and j=5, i becomes 1 and ++i resumes at old element 3. For i=5 and j=2,
                // old element 6 now sits at 4, and i becomes 3, so ++i lands on it.
                i -= i > j ? 2 : 1;
            } else {
                log.error("CommonMatchCenterProcessor createGame fail, sourceTeam={}, target={}", sourceTeam, target);
            }
        }

    }

    private List<LadderTeam> getSuitableTeamList(int middleNbValue, List<LadderTeam> lawfulList, ConcurrentMap<Long, Long> matchingTeams, Multimap<Long, Long> matchedTeams, long now, int i, LadderTeam sourceTeam) {
        List<LadderTeam> suitableTeamList = new ArrayList<>();
        // A team missing from the matching map counts as having waited 0 ms.
        Long time = matchingTeams.get(sourceTeam.getTeamId());
        if (time == null) {
            time = now;
        }

        long passed = now - time;
        Collection<Long> matched = matchedTeams.get(sourceTeam.getTeamId());
        // A team whose nb value equals middleNbValue counts as high.
        boolean high = sourceTeam.getNbValue() >= middleNbValue;

        for (int j = 0; j < lawfulList.size(); ++j) {
            if (i != j) {
                LadderTeam target = lawfulList.get(j);
                // For example, with passed = 50,000 ms a same-half opponent becomes suitable, but
                // an opponent met before still needs passed to exceed 90,000 ms.
                if ((high != target.getNbValue() >= middleNbValue || passed > 40000L) && (!matched.contains(target.getTeamId()) || passed > 90000L)) {
                    // The position is stored on the shared team object so that doProcess can
                    // remove the team without searching for it.
                    target.setIndex(j);
                    suitableTeamList.add(target);
                }
            }
        }

        return suitableTeamList;
    }

    private int getMiddleNbValue() {
        List<LadderTeam> teamList = new ArrayList<>();
        // The loop stops at the first failed team, so only the leading run of non-failed teams in
        // rank order is counted.
        Iterator<LadderTeam> rankIterator = this.data.getLadderRank().iterator();

        while (rankIterator.hasNext()) {
            LadderTeam team = rankIterator.next();
            if (team.isFailed()) {
                break;
            }

            teamList.add(team);
        }

        // With no teams counted, the split stays 0, so every team with a non-negative nb value
        // counts as high.
        int middleNbValue = 0;
        int size = teamList.size();
        if (size > 0) {
            LadderTeam[] teams = teamList.toArray(new LadderTeam[size]);
            // The comparator sorts in descending order and k = 4*size/10+1; for example, size 25
            // gives k = 11, so roughly the top 40% sit at or above the split.
            LadderTeam team = Utils.selectKth(teams, new Comparator<LadderTeam>() {
                public int compare(LadderTeam o1, LadderTeam o2) {
                    return Integer.compare(o2.getNbValue(), o1.getNbValue());
                }
            }, 4 * size / 10 + 1);
            if (team != null) {
                middleNbValue = team.getNbValue();
            }
        }

        return middleNbValue;
    }

    private List<LadderTeam> getLawFulLadderTeams(int status) {
        // Removals made through the key-set iterator write through to the manager's map itself.
        ConcurrentMap<Long, Long> matchingTeams = LadderCenterManager.getInstance().selectMatchingTeams();
        int maxFightCount = 5;
        List<LadderTeam> list = new ArrayList<>();
        Iterator<Long> iterator = matchingTeams.keySet().iterator();

        // The outer loop runs only once: the inner loop drains the iterator and then the method
        // returns.
        while (true) {
            while (iterator.hasNext()) {
                Long teamId = iterator.next();
                LadderTeam team = this.data.getAllTeams().get(teamId);
                // Unknown ids are dropped silently. Teams already in a game are also dropped
                // without a cancel message, unlike failed or fought-out teams.
                if (team == null) {
                    iterator.remove();
                } else if (team.isFailed()) {
                    this.sendCancelMatchMessageToGameServer(teamId, team);
                    iterator.remove();
                } else if (team.getFightCount() >= maxFightCount) {
                    this.sendCancelMatchMessageToGameServer(teamId, team);
                    iterator.remove();
                } else if (team.getGameId() != 0L) {
                    iterator.remove();
                } else {
                    list.add(team);
                }
            }

            return list;
        }
    }

    private void sendCancelMatchMessageToGameServer(Long teamId, LadderTeam team) {
        // The current stack trace is logged so the caller that triggered the cancel can be traced.
        log.error("CommonMatchCenterProcessor CancelMatch, team={} Stack={}", team, Utils.getStackTrace());
        LadderCancelMatchMessage_CenterToGame msg = new LadderCancelMatchMessage_CenterToGame();
        msg.setLadderCancelMatchInfo(LadderProtos.LadderCancelMatchInfo.newBuilder().setTeamId(teamId).build());
        // The message carries only the team id and is sent asynchronously to the team's own game
        // server.
        LadderCenterManager.getInstance().sendAsyncMsgToServer(team.getServerId(), msg);
    }
}
