/*
 * Runs the cross-server ladder competition on the center server as a repeated command. Each
 * doAction compares the phase the schedule says should be active with the stored phase, and moves
 * one step per call: odd phases fire a start hook and even phases fire an end hook. While the two
 * phases match, onCenterUpdate does the in-phase work: a one-time draw for seats 17 to 32, timed
 * top-team broadcasts, odds recalculation on a background pool, and the regular or champion
 * matching processor. Match tables and the current status live in LadderCenterManager, and ladder
 * data is written back through CacheManager by its id.
 */
package com.sh.centerServer.ladderCenter.tasks;

import com.sh.centerServer.ladderCenter.LadderCenterManager;
import com.sh.centerServer.ladderCenter.processors.ChampionMatchCenterProcessor_CenterSelf;
import com.sh.centerServer.ladderCenter.processors.CommonMatchCenterProcessor_CenterSelf;
import com.sh.game.cache.CacheManager;
import com.sh.game.entity.system.SystemCrossServerLadderData_LadderCenter;
import com.sh.game.entity.system.SystemDataManager;
import com.sh.game.system.crossServerLadder.LadderLocalManager;
import com.sh.game.system.player.RoleManager;
import com.sh.game.util.ScheduleUtil;
import com.sh.game.world.ApplicationContext;
import com.sh.world.executor.AbstractCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 跨服天梯赛中心服任务调度
 */
public class LadderCenterTask extends AbstractCommand {

    private static final Logger log = LoggerFactory.getLogger(LadderCenterTask.class);


    /** 上次心跳日志时间 */
    private long lastHeartTime;

    /** 上次通知时间 */
    private long lastUpdateTime = System.currentTimeMillis();
    /**
     * Minimum gap of 10 seconds between timed top-team broadcasts; lastUpdateTime starts at
     * construction, so the first timed broadcast comes at least 10 seconds after the task is
     * created.
     */
    private static final long UPDATE_TIME = 10 * 1000;

    /** 上次处理竞猜时间 */
    private long betsLastUpdateTime = System.currentTimeMillis();
    /**
     * Odds recalculation is submitted at most once per 100 seconds.
     */
    private static final long BETS_UPDATE_TIME = 100 * 1000;

    /**
     * Waits 60 seconds before pairing and computing odds, so each submission holds a pool thread
     * for at least a minute; exceptions are printed and not rethrown.
     */
    static Runnable matchPairsAndCalculateOdds = () -> {
        try {
            Thread.sleep(60000);
            LadderCenterUtil.matchPairsAndCalculateOdds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    };


    @Override
    public void doAction() {
        // Example: stored 5 and scheduled 8 runs end 6, start 7 and end 8 on three successive
        // calls, and onCenterUpdate runs only after they match.
        int shouldStatus = LadderCenterUtil.getShouldStatus();
        int currentStatus = LadderCenterManager.getInstance().getStatus();
        updateLastHeartTime(shouldStatus, currentStatus);
        // -1 means no phase has been recorded yet.
        if (currentStatus == -1) {
            // 首次运行直接同步到应处阶段，若处于奇数阶段则触发阶段开始
            currentStatus = shouldStatus;
            // On first run only an odd phase fires its start hook; an even phase is adopted
            // without running its end hook.
            if (currentStatus % 2 == 1) {
                onCenterStart(currentStatus);
            }
            LadderCenterManager.getInstance().setStatus(shouldStatus);
            return;
        }else if (currentStatus != shouldStatus) {
            // 状态切换, 偶数为阶段结束，奇数为开始
            if (currentStatus < shouldStatus) {
                // Advancing one step per call makes every skipped start and end hook run in order.
                currentStatus++;
                if (currentStatus % 2 == 0) {
                    onCenterEnd(currentStatus);
                } else {
                    onCenterStart(currentStatus);
                }
                LadderCenterManager.getInstance().setStatus(currentStatus);
            } else { //前后不一致则更新为最新状态
                // When the stored phase is ahead of the schedule it jumps back with no hooks
                // fired.
                currentStatus = shouldStatus;
                LadderCenterManager.getInstance().setStatus(currentStatus);
            }
        } else {
            // 状态更新
            onCenterUpdate();
        }
    }

    /**
     * 阶段开始
     * @param currentStatus 状态 / 阶段
     */
    private void onCenterStart(int currentStatus) {
        log.info("onCenterStart status={}", currentStatus);
        //清理上一阶段 已挑入的队伍 等待状态
        LadderCenterManager.getInstance().clearMatchedTeams();
        LadderCenterManager.getInstance().clearMatchingTeams();
        //清理上一阶段的比赛与队伍关系
        LadderCenterManager.getInstance().clearGameIdToTeamIds();
        //阶段开始事件
        SystemCrossServerLadderData_LadderCenter data = SystemDataManager.getInstance().getSystemData(SystemCrossServerLadderData_LadderCenter.class);
        if (data == null) {
            log.error("LadderData == null, serverType={}", ApplicationContext.getInstance().getServerType());
            return;
        }
        switch (currentStatus) {
            // Phase 1 resets all ladder data.
            case 1: // 重置数据
                log.info("CreateCenter ResetData");
                data.reset();
                break;
            // Champion round starts pair the teams, log and clear bets, then save and broadcast;
            // the save after the switch repeats for every phase.
            case 11:
            case 13:
            case 15:
            case 17:

                // 冠军赛开始，两两匹配
                LadderCenterUtil.matchPairs(data, currentStatus);
                // 打印竞猜情况 并清理竞猜
                LadderCenterUtil.logBetAndClearOdds();
                CacheManager.getInstance().update(data.getId());
                log.info("onCenterStart-->update() data id={}", data.getId());
                // 冠军赛时，给服务器统一发送配对玩家信息
                LadderCenterManager.getInstance().broadcastTopTeamToServers(data);
                break;
            default:
        }

        log.info("onCenterStart() -> Ladder currentPhase={}", currentStatus);
        CacheManager.getInstance().update(data.getId());
        log.info("update() data id={} onCenterStart()", data.getId());


    }

    /**
     * 阶段完结
     * @param currentStatus 状态 / 阶段
     */
    private void onCenterEnd(int currentStatus) {
        log.error("Ladder currentStatus={}", currentStatus);
        SystemCrossServerLadderData_LadderCenter data = SystemDataManager.getInstance().getSystemData(SystemCrossServerLadderData_LadderCenter.class);
        if (data == null) {
            log.error("LadderData == null, serverType={}", ApplicationContext.getInstance().getServerType());
            return;
        }

        //关闭匹配
        LadderCenterUtil.cancelMatchingTeam(data);

        //下面是根据阶段作处理
        switch (currentStatus) {
            // Regular-season ends defer onCenterEndUpdate by 20 minutes on the scheduler; other
            // even phases without a case only cancel matching.
            case 6:
            case 8:
            case 10:
                // 延迟20分钟后处理阶段结束
                ScheduleUtil.schedule(() -> {
                    try {
                        LadderCenterUtil.onCenterEndUpdate(currentStatus);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 20, TimeUnit.MINUTES);
                break;

            // Champion round ends are settled at once.
            case 12:
            case 14:
            case 16:
            case 18:
                LadderCenterUtil.onCenterEndUpdate(currentStatus);
                break;
        }

    }


    /**
     * 阶段中更新
     */
    private void onCenterUpdate() {
        // Equals the phase doAction just compared, since this runs only when stored and scheduled
        // phases match.
        int status = LadderCenterManager.getInstance().getStatus();
        SystemCrossServerLadderData_LadderCenter data = SystemDataManager.getInstance().getSystemData(SystemCrossServerLadderData_LadderCenter.class);
        if (data == null) {
            log.error("LadderData == null, serverType={}", ApplicationContext.getInstance().getServerType());
            return;
        }

        boolean sendTopData = false;
        int time = RoleManager.getSundryConfigEffect(40342, 1);
        // The configured value is scaled by 1000 before it is compared with the elapsed pass time;
        // the draw runs once, on the first call past that point.
        boolean rollTop16AndMatchPairs = !data.isTop16RollDone() && LadderLocalManager.getInstance().getCurrentPassTime() > time*1000;
        if (rollTop16AndMatchPairs) {
            //前台倒计时结束时抽，中心服再处理
            // 抽取位置17-32的队伍
            data.setTop16RollDone(true);
            List<Integer> list = new ArrayList<>();
            // Seats 17 through 32 inclusive, sixteen in all; seats with no team are skipped and
            // the list records the seats drawn.
            for (int i=17; i<33; ++i) {
                Long teamId = data.selectTop16RollOrder().get(i);
                if (teamId == null) {
                    continue;
                }

                LadderCenterManager.getInstance().drawTop16(teamId, false);
                list.add(i);
            }
            log.info("Top16Roll done, pos={}", list);
            sendTopData = true;
        }

        long now = System.currentTimeMillis();
        // While a phase holds steady, the top-team data is rebroadcast more than every 10 seconds.
        if (now - lastUpdateTime > UPDATE_TIME) {
            lastUpdateTime = now;
            sendTopData = true;
        }

        // Odds are recalculated only after the draw, during phases 10, 12, 14 and 16; the timer
        // advances only when a task is submitted.
        if (data.isTop16RollDone() && now - betsLastUpdateTime > BETS_UPDATE_TIME) {
            switch (status) {
                case 10
                        ,12
                        ,14
                        ,16:
                    ScheduleUtil.cachedThreadPool.submit(matchPairsAndCalculateOdds);
                    betsLastUpdateTime = now;
                    break;
            }
        }

        // 广播排名队伍
        if (sendTopData) {
            // Both triggers together still produce a single broadcast per call.
            LadderCenterManager.getInstance().broadcastTopTeamToServers(data);
        }

        //具体阶段
        switch (status) {
            // Regular-season phases run the common matcher.
            case 5:
            case 7:
            case 9:
                //常规赛阶段
                doMatchCommon();
                break;

            case 11:
            case 13:
            case 15:
            case 17:
                //冠军赛
                doMatchChampion();
                break;
        }
    }

    private void updateLastHeartTime(int shouldStatus, int currentStatus) {
        long now = System.currentTimeMillis();
        // Heartbeat log at most every 180 seconds; lastHeartTime starts at 0, so the first call
        // logs.
        if(now - lastHeartTime >= 180*1000) {
            log.info("doAction() heart currentPhase={}, data.getStatus={}", currentStatus, shouldStatus);
            lastHeartTime = now;
        }
    }

    /**
     * 冠军赛--匹配
     */
    private void doMatchChampion() {
        ChampionMatchCenterProcessor_CenterSelf.process();
    }



    private void doMatchCommon() {
        CommonMatchCenterProcessor_CenterSelf.process();
    }
}
