/*
 * Static helpers that run the phase changes of a cross-server ladder tournament on the center
 * server. When a phase ends, onCenterEndUpdate clears the match bookkeeping. For statuses below 11
 * it assigns survivor or loser statuses to ranked teams by a rank quota; otherwise it assigns them
 * to the current champion pairs by wins. It then sends each team's status to its home server,
 * resets the rank, persists the system data and clears map load. In even knockout statuses,
 * matchPairsAndCalculateOdds builds pairs from the top-16 roll order and prices them. createGame
 * binds two teams to a map server and game id, then sends the create request and delayed
 * match-complete notices. State is shared through the LadderCenterManager singleton and the
 * SystemCrossServerLadderData_LadderCenter system data.
 */
package com.sh.centerServer.ladderCenter.tasks;

import com.google.common.collect.Ordering;
import com.rpg.log.LogService;
import com.sh.centerServer.center.CenterManager;
import com.sh.centerServer.center.Server;
import com.sh.centerServer.center.message.ReqCreateGameMessage;
import com.sh.centerServer.center.message.ResMatchCompleteMessage;
import com.sh.centerServer.ladderCenter.LadderCenterManager;
import com.sh.centerServer.viewGameCenter.ViewGameCenterManager;
import com.sh.commons.tuple.Tuple;
import com.sh.commons.tuple.TwoTuple;
import com.sh.game.cache.CacheManager;
import com.sh.game.entity.system.SystemCrossServerLadderData_LadderCenter;
import com.sh.game.entity.system.SystemCrossServerLadderData_Local;
import com.sh.game.entity.system.SystemDataManager;
import com.sh.game.log.LadderBetLog;
import com.sh.game.log.LadderTeamStatusLog;
import com.sh.game.proto.CrossServer3v3Protos;
import com.sh.game.proto.LadderProtos;
import com.sh.game.system.RpgException;
import com.sh.game.system.crossServerLadder.LadderLocalManager;
import com.sh.game.system.crossServerLadder.LadderTeam;
import com.sh.game.system.crossServerLadder.LadderTeamMember;
import com.sh.game.system.crossServerLadder.message.LadderCancelMatchMessage_CenterToGame;
import com.sh.game.system.crossServerLadder.message.UpdateLadderTeamStatusMessage_CenterToGame;
import com.sh.game.util.IDUtil;
import com.sh.game.util.ScheduleUtil;
import com.sh.game.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NavigableSet;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state of its own; every method is static and works on the manager singletons and the
 * ladder system data.
 */
public class LadderCenterUtil {
    private static final Logger log = LoggerFactory.getLogger(LadderCenterUtil.class);

    /**
     * 获取应该的状态
     */
    static int getShouldStatus()
    {
        // Reads the status from the local ladder system data and throws RpgException if that data
        // is absent, so callers never receive a default status.
        SystemCrossServerLadderData_Local ladderData = SystemDataManager.getInstance()
                .getSystemData(SystemCrossServerLadderData_Local.class);
        if (ladderData == null) {
            throw new RpgException("数据错误");
        }
        return ladderData.getStatus();
    }

    /**
     * Flushes bets for both sides of every current champion pair; a side may be null for a bye,
     * which the single-team overload ignores.
     */
    static void logBetAndClearOdds()
    {
        List<TwoTuple<LadderTeam, LadderTeam>> championTeams = LadderCenterManager.getInstance().getChampionTeams();
        for (TwoTuple<LadderTeam, LadderTeam> tuple : championTeams) {
            logBetAndClearOdds(tuple.getFirst());
            logBetAndClearOdds(tuple.getSecond());
        }
    }

    /**
     * 每轮结束后将押注记录到日志
     */
    static void logBetAndClearOdds(LadderTeam team)
    {
        // The manager's current status is recorded with the bet log, so this must run before the
        // status moves on.
        int status = LadderCenterManager.getInstance().getStatus();
        if (team != null) {
            int odds = team.getOdds();
            // Odds and total bets are each read before being zeroed, so the log keeps the round's
            // values while the team starts the next round clean.
            team.setOdds(0);
            int totalBets = team.getTotalBets();
            team.setTotalBets(0);

            // Teams with neither odds nor bets write no log line; for example, odds 175 with 0
            // bets is still logged.
            if(odds != 0 || totalBets != 0){
                LogService.submit(new LadderBetLog(0, team.getTeamId(), 1, totalBets, odds, status));
            }
        }
    }

    static void onCenterEndUpdate(int status) {
        log.error("Ladder status={}", status);

        // Statuses up to 10 use the rank-quota path, whose getLimit needs status 5 or more.
        // Statuses from 11 use the champion-pair path, which expects pairs built by matchPairs.
        if (status < 11) {
            onCenterEndUpdateStep500To16(status);
        } else {
            onCenterEndUpdateStep8ToFinal(status);
        }
    }

    /**
     * Runs first in both end-of-phase paths, so no match, game mapping or audience from the ended
     * phase carries into the next.
     */
    static void clearBasicData()
    {
        LadderCenterManager.getInstance().clearMatchedTeams();
        LadderCenterManager.getInstance().clearMatchingTeams();
        LadderCenterManager.getInstance().clearGameIdToTeamIds();

        ViewGameCenterManager.getInstance().clearAudiencesMap();
    }

    static void onCenterEndUpdateStep8ToFinal(int status) {
        log.info("onCenterEndUpdateStep8ToFinal -> status={}", status);
        SystemCrossServerLadderData_LadderCenter data = SystemDataManager.getInstance().getSystemData(SystemCrossServerLadderData_LadderCenter.class);

        clearBasicData();

        // The first value is the status given to teams that go on, the second the status for teams
        // knocked out in this phase.
        TwoTuple<Integer, Integer> battleStatus = LadderLocalManager.getInstance().getBattleStatus(status);
        int survivorStatus = battleStatus.getFirst();
        int loserStatus = battleStatus.getSecond();

        List<TwoTuple<LadderTeam, LadderTeam>> list = LadderCenterManager.getInstance().getChampionTeams();
        for (TwoTuple<LadderTeam, LadderTeam> teams : list) {
            LadderTeam team1 = teams.getFirst();
            LadderTeam team2 = teams.getSecond();
            // matchPairs only stores pairs with at least one team, so a null side means a bye and
            // the other team survives without a change to its failed flag.
            if (team1 == null) {
                team2.setStatus(survivorStatus);
            } else if (team2 == null) {
                team1.setStatus(survivorStatus);
            } else {
                // 双败的时候，随便给一个输的状态
                int win1 = team1.getCurrentWin();
                int win2 = team2.getCurrentWin();
                // The side with more current wins survives only if it is not already failed. For
                // example, wins 2 vs 1 with team1 not failed makes team1 survive; equal wins, or a
                // failed leader, fail both.
                if (win1 > win2 && !team1.isFailed()) {
                    team1.setStatus(survivorStatus);
                    team2.setStatus(loserStatus);
                    team2.setFailed(true);
                } else if (win1 < win2 && !team2.isFailed()) {
                    team1.setStatus(loserStatus);
                    team2.setStatus(survivorStatus);
                    team1.setFailed(true);
                } else {
                    team1.setStatus(loserStatus);
                    team2.setStatus(loserStatus);
                    team1.setFailed(true);
                    team2.setFailed(true);
                }
            }

            // Only the present sides are notified and logged, so a bye produces a single update.
            ArrayList<LadderTeam> arrayList = new ArrayList<>();
            if (team1 != null) {
                arrayList.add(team1);
            }
            if (team2 != null) {
                arrayList.add(team2);
            }

            for (LadderTeam team : arrayList) {
                // 上一阶段的结果已经出来了，可以清除自己的道具行为了
                team.onClearStatus(status);
                UpdateLadderTeamStatusMessage_CenterToGame msg1 = new UpdateLadderTeamStatusMessage_CenterToGame();
                msg1.setUpdateLadderTeamStatusInfo(team.toTeamStatusInfo());
                // The team's new status goes to the team's own home server, not to the map server
                // it played on.
                LadderCenterManager.getInstance().sendSyncMsgToServer(team.getServerId(), msg1, 3);
                log.info("On champion phase clear, phase={}, team={}, status={}", status, team.getTeamId(), team.getStatus());
                // This path logs the ended phase as status itself, whereas the rank-quota path
                // logs status - 1.
                LogService.submit(new LadderTeamStatusLog(team.getTeamId(), status, team.getServerId(), team.getStatus()));
            }
        }

        // The rank is reset only after every pair's status is settled, and the pairs are dropped
        // so the next matchPairs starts from an empty list.
        data.resetLadderRank();
        LadderCenterManager.getInstance().clearChampionTeam();
        LadderCenterManager.getInstance().broadcastTopTeamToServers(data);

        log.info("onPhaseClear -> phase={}", status);
        // Persists the updated ladder data once, after all teams of the phase have been processed.
        CacheManager.getInstance().update(data.getId());
        log.info("update() data id={} onPhaseClear()", data.getId());

        // Called after the phase's games are torn down; it is the counterpart of the per-game
        // updateLoadValue increments made in createGame.
        CenterManager.getInstance().clearMapLoad();
    }

    static void onCenterEndUpdateStep500To16(int status) {
        log.info("onCenterEndUpdateStep500To16 -> status={}", status);
        SystemCrossServerLadderData_LadderCenter data = SystemDataManager.getInstance().getSystemData(SystemCrossServerLadderData_LadderCenter.class);

        clearBasicData();

        // Quota of teams that may survive this phase; for example, status 7 gives 80, so only the
        // first 80 teams in rank order can go on.
        int limit = getLimit(status);

        TwoTuple<Integer, Integer> battleStatus = LadderLocalManager.getInstance().getBattleStatus(status);
        int survivorStatus = battleStatus.getFirst();
        int loserStatus = battleStatus.getSecond();

        // The walk and the rank reset happen under the lock on data, so other code that locks data
        // never sees a half-updated rank.
        synchronized (data) {
            NavigableSet<LadderTeam> ladderRank = data.getLadderRank();
            // Walks an array snapshot in the set's order rather than the live set, so changes made
            // to teams during the loop cannot disturb the walk.
            LadderTeam[] ladderTeams = ladderRank.toArray(new LadderTeam[ladderRank.size()]);
            for (LadderTeam team : ladderTeams) {
                // 上一阶段的结果已经出来了，可以清除自己的道具行为了
                team.onClearStatus(status);
                // The quota is decremented for every team visited, already-failed ones included.
                // With limit 16 where rank 3 had failed earlier, ranks 1–16 use the slots, 15
                // survive, and rank 17 onward fail.
                boolean isFail = team.isFailed() || limit <= 0;
                if (isFail) {
                    // A team that had already failed keeps its old status and writes no new status
                    // log.
                    if (!team.isFailed()) {
                        team.setFailed(true);
                        team.setStatus(loserStatus);
                        LogService.submit(new LadderTeamStatusLog(team.getTeamId(), status - 1, team.getServerId(), team.getStatus()));
                    }
                } else {
                    team.setStatus(survivorStatus);
                    LogService.submit(new LadderTeamStatusLog(team.getTeamId(), status - 1, team.getServerId(), team.getStatus()));
                }
                limit--;
                UpdateLadderTeamStatusMessage_CenterToGame msg1 = new UpdateLadderTeamStatusMessage_CenterToGame();
                msg1.setUpdateLadderTeamStatusInfo(team.toTeamStatusInfo());
                LadderCenterManager.getInstance().sendSyncMsgToServer(team.getServerId(), msg1, 3);
                log.info("On phase clear, team={}, status={}", team.getTeamId(), team.getStatus());
            }
            data.resetLadderRank();
        }

        // Status 10 is the last quota phase (quota 16), so the top-16 roll order that matchPairs
        // reads is built here.
        if(status == 10){
            data.updateTop16RollOrder();
        }

        LadderCenterManager.getInstance().broadcastTopTeamToServers(data);

        CacheManager.getInstance().update(data.getId());
        log.info("onCenterEndUpdateStep500To16 clearMapLoad");
        CenterManager.getInstance().clearMapLoad();
    }

    /**
     * Maps a status to a survivor quota through (status - 5) / 2. For example, status 9 gives
     * index 2 and quota 16, and statuses 5 to 18 cover indices 0 to 6.
     */
    static int getLimit(int status) {
        int[] survivorCountLimit = {500, 80, 16, 8, 4, 2, 1};
        int index = (status - 5) / 2;
        return survivorCountLimit[index];
    }

    /**
     * 取消匹配中的队伍
     */
    static void cancelMatchingTeam(final SystemCrossServerLadderData_LadderCenter data)
    {
        // For each team still in matching, sends an asynchronous cancel to that team's home
        // server; ids with no center team are logged and skipped. The matching map itself is not
        // cleared here.
        ConcurrentMap<Long, Long> matchingTeams = LadderCenterManager.getInstance().selectMatchingTeams();
        for (Long teamId : matchingTeams.keySet()) {
            LadderTeam team = data.getCenterTeam(teamId);
            if (team == null) {
                log.error("Ladder phase end cancel match team=null, teamId={}", teamId);
                continue;
            }

            LadderCancelMatchMessage_CenterToGame  msg = new LadderCancelMatchMessage_CenterToGame();
            msg.setLadderCancelMatchInfo(LadderProtos.LadderCancelMatchInfo.newBuilder()
                    .setTeamId(teamId).build());
            LadderCenterManager.getInstance().sendAsyncMsgToServer(team.getServerId(), msg);
        }
    }

    /**
     * 匹配2、4、8、16强的对战
     */
    static void matchPairs(final SystemCrossServerLadderData_LadderCenter data, final int currentStatus)
    {
        // Pairs teams for the knockout rounds by splitting roll-order slots 1–16 into blocks and
        // taking up to two surviving teams from each block.
        log.info("matchPairs currentStatus={} start Stack={}", currentStatus, Utils.getStackTrace());

        // Pairs from the previous round are dropped before new ones are added, so each call
        // rebuilds the list.
        LadderCenterManager.getInstance().clearChampionTeam();

        log.error("{}", Utils.getStackTrace());

        int[] intervals = {2, 4, 8, 16};
        int index;
        // Even statuses map like the next odd status. Status 10 gives interval 2 (eight blocks),
        // 12 gives 4, 14 gives 8 and 16 gives 16 (one block, the final).
        if (currentStatus % 2 == 0) {
            index = (currentStatus + 1 - 11) / 2;
        } else {
            index = (currentStatus - 11) / 2;
        }

        int interval = intervals[index];

        ConcurrentNavigableMap<Integer, Long> top16RollOrder = data.selectTop16RollOrder();

        // Block starts step by interval; with interval 4 they are slots 1, 5, 9 and 13.
        for (int i = 1; i <= 16; i += interval) {
            LadderTeam team1 = null;
            LadderTeam team2 = null;

            int j;
            // team1 is the first slot in the block holding a known team that has not failed;
            // missing ids and failed teams are skipped.
            for (j = 0; j < interval; j++) {
                Long teamId = top16RollOrder.get(i + j);
                if (teamId == null) {
                    continue;
                }

                LadderTeam team = data.getAllTeams().get(teamId);
                if(team != null && !team.isFailed()){
                    team1 = team;
                    break;
                }
            }

            // Resumes from team1's slot, skipping team1 by id and identity. If no team1 was found,
            // j already equals interval, so team2 stays null as well.
            for (; j < interval; j++) {
                Long teamId = top16RollOrder.get(i + j);
                if (teamId != null && (team1 == null || team1.getTeamId() != teamId)) {
                    LadderTeam team = data.getAllTeams().get(teamId);
                    if(team != null && team != team1 && !team.isFailed()){
                        team2 = team;
                        break;
                    }
                }
            }

            // An empty block adds nothing; a block with one survivor adds a bye pair whose second
            // side is null.
            if(team1 != null || team2 != null){
                LadderCenterManager.getInstance().addChampionTeam(Tuple.tuple(team1, team2));
                log.info("Champion pair, phase={}, team1={}, team2={}", currentStatus, team1, team2);
            }
        }
    }

    public static boolean createGame(final LadderTeam team_A,
                                     final LadderTeam team_B, final long gameId) {
        log.info("创建游戏 mapId={} gameId={} teamId={} teamId={} Stack={} ", 1101, gameId,
                team_B.getTeamId(), team_A.getTeamId(), Utils.getStackTrace());
        int status = LadderCenterManager.getInstance().getStatus();
        // Statuses above 9 are the top-16 knockout phases, which enable the red side and the
        // top-team rebroadcast.
        boolean isOverTop16 = status > 9;

        // Both teams must already carry the given gameId; with gameId 0, both must still be at 0,
        // and a fresh id is allocated below.
        if(team_A.getGameId() != gameId) {
            log.error("Create game Team {} already in another game, gameId={} Stack={}", team_A, gameId, Utils.getStackTrace());
            return false;
        }
        if(team_B.getGameId() != gameId) {
            log.error("Create game Team {} already in another game, gameId={} Stack={}", team_B, gameId, Utils.getStackTrace());
            return false;
        }

        // 先选出一个可用负载最小的跨服发送创建消息
        final Server mapServer = LadderCenterUtil.getSuitMapServer();
        // getSuitMapServer already filters out inactive servers, but the choice is checked again
        // before any team state is touched, so a failed choice leaves both teams unchanged.
        if (mapServer == null || !mapServer.isActive()) {
            log.error("Create game no map server available");
            return false;
        }

        final long newGameId;
        if (gameId == 0) {
            newGameId = IDUtil.getNewId();
        } else {
            newGameId = gameId;
        }

        team_A.setGameId(newGameId);
        team_A.setMapServerId(mapServer.getServerId());

        team_B.setGameId(newGameId);
        team_B.setMapServerId(mapServer.getServerId());

        // The game-to-team mapping is what clearBasicData discards at the end of the phase.
        LadderCenterManager.getInstance().addGameToTeam(newGameId, team_A.getTeamId());
        LadderCenterManager.getInstance().addGameToTeam(newGameId, team_B.getTeamId());

        // Removing both teams from matching keeps cancelMatchingTeam from cancelling teams that
        // are already in a game.
        LadderCenterManager.getInstance().removeMatchingTeam(team_A.getTeamId());
        LadderCenterManager.getInstance().removeMatchingTeam(team_B.getTeamId());

        // The chosen server's load grows by team_A.size() + team_B.size(); for example, two
        // 3-member teams add 6.
        int size = team_A.size() + team_B.size();
        int loadValue = mapServer.updateLoadValue(size);
        log.info("Create game, gameId={}, team1={}, team2={}, mapServerId={}, ip={}, loadValue+={}, loadValue={}, phase={}",
                newGameId, team_A, team_B, mapServer.getServerId(), mapServer.getDomain(), size,
                loadValue, status);

        // The create request is submitted first. The match-complete notices are scheduled 2000 ms
        // later, while the team status updates below go out immediately.
        sendCreateGameMessageToMapServer(team_A, team_B, newGameId, mapServer, isOverTop16);
        scheduleSendMatchCompleteToTeamAB(team_A, team_B, isOverTop16, mapServer);
        updateTeamInfoAfterCreateGame(team_A);
        updateTeamInfoAfterCreateGame(team_B);
        return true;
    }

    private static void scheduleSendMatchCompleteToTeamAB(LadderTeam team_A, LadderTeam team_B, boolean isOverTop16, Server mapServer) {
        // One server-info builder is shared by every notice; sendMatchComplete overwrites its role
        // id for each member.
        final CrossServer3v3Protos.RegisterServerRequest.Builder request = mapServer.toServerInfo();
        ScheduleUtil.schedule(() -> {
            LadderCenterUtil.sendMatchComplete(request, team_A);
            log.info("Match complete send, team={}", team_A);
            LadderCenterUtil.sendMatchComplete(request, team_B);
            log.info("Match complete send, team={}", team_B);

            // In top-16 phases the top-team board is broadcast again after the notices are sent.
            if (isOverTop16) {
                final SystemCrossServerLadderData_LadderCenter data = SystemDataManager.getInstance().
                        getSystemData(SystemCrossServerLadderData_LadderCenter.class);
                if (data != null) {
                    LadderCenterManager.getInstance().broadcastTopTeamToServers(data);
                }
            }
        }, 2000, TimeUnit.MILLISECONDS);
    }

    private static void sendCreateGameMessageToMapServer(LadderTeam team_A, LadderTeam team_B, long newGameId, Server mapServer, boolean isOverTop16) {
        long redGroupId = -1;
        // The red side follows the parity of team_A's fight count: even makes team_A red, and odd,
        // such as 3, makes team_B red. Outside top-16 the id stays -1 and is never set.
        if (isOverTop16) {
            int count = team_A.getFightCount();
            redGroupId = count % 2 == 0 ? team_A.getTeamId() : team_B.getTeamId();
        }
        CrossServer3v3Protos.CreateGameRequest.Builder builder = CrossServer3v3Protos.CreateGameRequest.newBuilder().setGameId(newGameId).setMapId(1101);
        if (redGroupId > 0) {
            builder.setRedGroupId(redGroupId);
        }
        // Each team contributes one group-name entry, but only members flagged as fighting are
        // added as players.
        builder.addNames(CrossServer3v3Protos.GroupNameInfo.newBuilder().setGroupId(team_A.getTeamId()).setName(team_A.getName()).build());
        for (LadderTeamMember value : team_A.getMembers().values()) {
            if (value.isFight()) {
                builder.addPlayers(value.toGroupIdInfo(team_A));
            }
        }

        builder.addNames(CrossServer3v3Protos.GroupNameInfo.newBuilder().setGroupId(team_B.getTeamId()).setName(team_B.getName()).build());
        for (LadderTeamMember value : team_B.getMembers().values()) {
            if (value.isFight()) {
                builder.addPlayers(value.toGroupIdInfo(team_B));
            }
        }

        ReqCreateGameMessage reqCreateGameMessage = new ReqCreateGameMessage();
        reqCreateGameMessage.setCreateGameRequest(builder.build());

        mapServer.submitMessageAsync(reqCreateGameMessage, 5);
    }

    public static void sendMatchComplete(CrossServer3v3Protos.RegisterServerRequest.Builder request, LadderTeam team) {
        // Sends one message per fighting member to the team's home server; build() captures the
        // role id set just before it, so the builder can be reused.
        for (LadderTeamMember roleObj : team.getMembers().values()) {
            if(!roleObj.isFight()){
                continue;
            }
            ResMatchCompleteMessage m = new ResMatchCompleteMessage();

            request.setRoleId(roleObj.getRoleId());
            m.setRegisterServerRequest(request.build());
            LadderCenterManager.getInstance().sendSyncMsgToServer(team.getServerId(), m, 5);
        }
    }

    public static Server getSuitMapServer()
    {
        // Collects the active map servers and returns null, after logging, when none are active.
        List<Server> servers = new ArrayList<>();

        for (Server server : CenterManager.getInstance().getMapServers().values()) {
            if (server.isActive()) {
                servers.add(server);
            }
        }

        if (servers.isEmpty()) {
            log.error("Create game no map server available");
            return null;
        }

        // 打乱
        Collections.shuffle(servers);
        return Ordering.natural().min(servers);
    }

    /**
     * 匹配对战表并计算赔率
     */
    static void matchPairsAndCalculateOdds()
    {
        final int currentStatus = LadderCenterManager.getInstance().getStatus();
        // Pairing and pricing run only in even statuses; a call in an odd status does nothing.
        if (currentStatus % 2 != 0) {
            return;
        }

        SystemCrossServerLadderData_LadderCenter data = SystemDataManager.getInstance()
                .getSystemData(SystemCrossServerLadderData_LadderCenter.class);
        matchPairs(data, currentStatus);

        // Odds use the pairs just built by matchPairs, so the two calls must stay in this order.
        CalculateOdds(currentStatus);

        CacheManager.getInstance().update(data.getId());
        log.info("update() data id={} matchPairsAndCalculateOdds()", data.getId());

        LadderCenterManager.getInstance().broadcastTopTeamToServers(data);
    }

    /**
     * Computes each side's odds as round((1 + power share + bet share) * 100), where each share is
     * the opponent's part of the total, so a bye pair is skipped.
     */
    private static void CalculateOdds(int currentStatus) {
        // 开始计算赔率
        List<TwoTuple<LadderTeam, LadderTeam>> championTeams = LadderCenterManager.getInstance().getChampionTeams();
        for (TwoTuple<LadderTeam, LadderTeam> pair : championTeams) {
            LadderTeam team1 = pair.getFirst();
            LadderTeam team2 = pair.getSecond();
            if (team1 == null || team2 == null) {
                continue;
            }

            float nbValue1 = team1.totalNbValue();
            float nbValue2 = team2.totalNbValue();

            // 根据战力算出的对话双方的赔率
            float nbRatio1 = nbValue2 / (nbValue1 + nbValue2);
            float nbRatio2 = nbValue1 / (nbValue1 + nbValue2);

            // 根据押注情况算出未算入战斗力的赔率加成
            float totalBets1 = team1.getTotalBets();
            float totalBets2 = team2.getTotalBets();
            // Zero or negative bet totals count as 1, so oddsAll is at least 2. With 0 and 0 bets
            // each bet share is 0.5, and the example above gives odds 175 and 225.
            totalBets1 = (totalBets1) <= 0 ? 1 : totalBets1;
            totalBets2 = (totalBets2) <= 0 ? 1 : totalBets2;
            float oddsAll = totalBets1 + totalBets2;
            float betsRatio1 = totalBets2 / oddsAll;
            float betsRatio2 = totalBets1 / oddsAll;

            int odds1 = Math.round((1 + nbRatio1 + betsRatio1) * 100);
            int odds2 = Math.round((1 + nbRatio2 + betsRatio2) * 100);
            // The same value is stored in both odds fields; logBetAndClearOdds later zeroes only
            // the first.
            team1.setOdds(odds1);
            team1.setOdds2(odds1);
            team2.setOdds(odds2);
            team2.setOdds2(odds2);

            log.info("Calculate odds, phase={}, team1={}, odds1={}, team2={}, odds2={}", currentStatus,
                    team1.getTeamId(), odds1, team2.getTeamId(), odds2);
            log.error("Odds={}, team={}, nbValue1={}, nbValue2={}, totalBets1={}, totalBets2={} nbRatio={} betsRatio={}",
                    odds1, team1.getTeamId(), nbValue1, nbValue2, totalBets1, totalBets2, nbRatio1, betsRatio1);
            log.error("Odds={}, team={}, nbValue1={}, nbValue2={}, totalBets1={}, totalBets2={} nbRatio={} betsRatio={}",
                    odds2, team2.getTeamId(), nbValue2, nbValue1, totalBets2, totalBets1, nbRatio2, betsRatio2);
        }
    }

    public static void updateTeamInfoAfterCreateGame(LadderTeam ladderTeam){
        // Pushes the team's new game and map-server assignment to the team's home server right
        // after the game is created.
        UpdateLadderTeamStatusMessage_CenterToGame msg1 = new UpdateLadderTeamStatusMessage_CenterToGame();
        msg1.setUpdateLadderTeamStatusInfo(ladderTeam.toTeamStatusInfo());
        LadderCenterManager.getInstance().sendSyncMsgToServer(ladderTeam.getServerId(), msg1, 3);
        log.info("On champion phase clear, phase={}, team={}", ladderTeam.getTeamId(), ladderTeam.getStatus());
    }
}
