/*
 * Runs the center server's periodic faction-war schedule. Each doAction call compares the computed
 * season window and event 1701 with flags stored in SLGData_Center, so the open and close work
 * runs once per transition. Outside a season it asks game servers for union data at 20, 10 and 5
 * minutes before opening. During a season it rebuilds rankings every 10 or 60 minutes, frees
 * rested territories each minute while the activity runs, and pays rewards after each day's
 * activity. Map graphs and rank data go out in groups keyed by server id modulo 10, one group per
 * call at least 20 seconds apart, with progress kept in instance fields between calls.
 */
package com.sh.centerServer.slgCenter;

import com.google.common.collect.HashMultimap;
import com.sh.centerServer.center.Server;
import com.sh.common.config.ConfigDataManager;
import com.sh.game.cache.CacheManager;
import com.sh.game.config.model.EventTableConfig;
import com.sh.game.config.model.InstanceConfig;
import com.sh.game.config.model.OpenConfig;
import com.sh.game.entity.system.SLGData_Center;
import com.sh.game.entity.system.SystemDataManager;
import com.sh.game.proto.SLGProtos;
import com.sh.game.system.instance.InstanceManager;
import com.sh.game.system.player.RoleManager;
import com.sh.game.system.slg.SLGConstant;
import com.sh.game.system.slg.Territory;
import com.sh.game.system.slg.message.AskUnionToGamesMessage_CenterToGame;
import com.sh.game.util.TimeUtil;
import com.sh.world.executor.AbstractCommand;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SLGTask extends AbstractCommand {
    private static final Logger log = LoggerFactory.getLogger(SLGTask.class);
    private static SLGManager_Center manager = SLGManager_Center.getInstance();

    private boolean hadBuildSLGRankInfo;//是否构建了本赛季排行榜信息
    /**
     * Each flag is set once its window has been handled and cleared only when the season closes,
     * so each pre-season window triggers at most once per season.
     */
    private boolean check20 = false;//是否完成检查
    private boolean check10 = false;//是否完成检查
    private boolean check5 = false;//是否完成检查

    //赛季前检查任务
    private long lastCheckTime_4min = 0;//上一次检查游戏服联盟信息时间
    /**
     * Set when the season opens and used only in the log line; the map-graph window instead reads
     * the manager's season open time.
     */
    private long openSeasonTime = 0;
    private long closeSeasonTime = 0;

    private long openSingleTime = 0;
    private long closeSingleTime = 0;

    /**
     * 排行榜数据构建的上次检查时间
     */
    private long lastRankBuildCheckTime = 0;

    /**
     * 下面四个参数用于活动开始前地图数据分组下发
     */
    private HashMultimap<Integer, Integer> groupServerIdMap;
    /**
     * Staged send of the map graph while event 1702 runs: the group being sent, when the current
     * group started, and whether it has gone out yet.
     */
    private long lastSendSLGMapGraphTime = 0;
    private int sendGroup = 0;
    private boolean groupHadSend = false;

    /**
     * Same staged send, used from 5 to 15 minutes after the season opens.
     */
    private HashMultimap<Integer, Integer> seasonOpenGroupServerIdMap;
    private long seasonOpenLastSendSLGMapGraphTime = 0;
    private int seasonOpenSendGroup = 0;
    private boolean seasonOpenGroupHadSend = false;

    /**
     * True from the post-activity rank sync until resetRankGroupSend runs after the last group.
     */
    private boolean isSingleCloseSendRank = false;

    /**
     * Time of the last post-activity rank sync, checked with TimeUtil.isToday to allow one sync
     * per day.
     */
    private long closeSingleSendTime = 0;

    /**
     * While true, doAction calls sendSLGRankInfo on every call, and the 10- and 60-minute rebuilds
     * are skipped.
     */
    private boolean isSendingRankInfo = false;

    /**
     * Rank send progress, reset in bulk by resetRankGroupSend.
     */
    private HashMultimap<Integer, Integer> rankGroupServerIdMap;
    private long rankLastSendTime = 0;
    private int rankSendGroup = 0;
    private boolean rankGroupHadSend = false;

    /**
     * Created on first use; an empty map tells sendSLGRankInfo to regroup servers and start from
     * group 0.
     */
    public HashMultimap<Integer, Integer> getRankGroupServerIdMap() {
        if (rankGroupServerIdMap == null) {
            rankGroupServerIdMap = HashMultimap.create();
        }
        return rankGroupServerIdMap;
    }

    /**
     * Created on first use; emptiness marks that no pre-activity map send is in progress.
     */
    public HashMultimap<Integer, Integer> getGroupServerIdMap() {
        if (groupServerIdMap == null) {
            groupServerIdMap = HashMultimap.create();
        }
        return groupServerIdMap;
    }

    /**
     * Created on first use; cleared once the 5 to 15 minute window after season open has passed.
     */
    public HashMultimap<Integer, Integer> getSeasonOpenGroupServerIdMap() {
        if (seasonOpenGroupServerIdMap == null) {
            seasonOpenGroupServerIdMap = HashMultimap.create();
        }
        return seasonOpenGroupServerIdMap;
    }


    public void doAction() {


        // With the switch off, nothing below runs, including the pending group sends and the data
        // save at the end.
        boolean checkOpenConfig = checkOpenConfig();
        if (!checkOpenConfig) {
            log.info("势力战功能开关未开启");
            return;
        }


        // Refreshes the manager's season open and close times, which isSeasonOpen and the lines
        // below read.
        SLGUtil.computeSLGSeasonTime();

        long curTime = System.currentTimeMillis();
        long seasonOpenTime = manager.getSeasonOpenTime();


        SLGData_Center data = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);

        // Computed from the clock, unlike data.isSeasonOpen(), which is the stored state; the
        // difference between the two drives the transitions below.
        boolean isSeasonOpen = isSeasonOpen();
        //赛季时段外: 每4分钟检查一次各游戏服联盟信息
        if (!isSeasonOpen) {
            // Example: with lastCheckTime_4min at 0, the first call passes; the next check runs
            // only after more than 240000 ms.
            boolean isCheck_4min = curTime - lastCheckTime_4min > 240 * 1000;
            if (isCheck_4min) {
                checkNotSeasonTime(curTime, seasonOpenTime);
            }
        }

        // The stored flag changes in the same branch that detects the change, so each open or
        // close runs once even though doAction is called repeatedly.
        boolean needOpenSeason = isSeasonOpen && !data.isSeasonOpen();
        boolean needCloseSeason = !isSeasonOpen && data.isSeasonOpen();
        if (needOpenSeason) {//赛季开启
            // Rankings and manager state are cleared before the new map is created and the flag is
            // set, so the new season starts from empty rank data.
            SLGRankUtil.clearRank();
            SLGManager_Center.getInstance().clearAfterSeasonOpen();
            createSLGMap();
            data.setSeasonOpen(true);
            openSeasonTime = System.currentTimeMillis();
            SLGUtil.sendSeasonOpenMessage();
            log.info("势力战赛季开启 openSeasonTime:{}", openSeasonTime);
        } else if (needCloseSeason) {
            // 清理掉之前调用接口的状态信息
            check5 = false;
            check10 = false;
            check20 = false;
            SLGUtil.sendSeasonCloseMessage();


            // The season times are recomputed after the data is cleared and the manager's last
            // compute time is set to 0; the full map graph is then sent to game servers.
            data.clearData(curTime);
            closeSeasonTime = curTime;
            log.info("势力战赛季关闭 closeSeasonTime:{}", closeSeasonTime);
            manager.setLastComputeSeasonTime(0);
            SLGUtil.computeSLGSeasonTime();
            SLGUtil.sendSLGMapGraphToGameServers();
        }

        // Read again, so a season opened or closed on this same call is taken into account.
        boolean seasonOpen = data.isSeasonOpen();
        boolean isSingleOpen = InstanceManager.getInstance().isEventOpen(1701, null, true);
        if (seasonOpen) {
            // Does nothing except in the 5 to 15 minute window after the manager's season open
            // time, apart from clearing its group map once that window ends.
            sendSLGMapGraphAfterSeasonOpen(seasonOpenTime, curTime);

            boolean needOpenSingle = isSingleOpen && !data.isSingleOpen();
            boolean needCloseSingle = !isSingleOpen && data.isSingleOpen();
            if (needOpenSingle) {
                //活动开启时，要执行的逻辑
                whenSingleOpen();
                data.setSingleOpen(true);
                // Each activity opening adds one round. The count is compared with the limit when
                // the activity closes and makes checkSendSingleRewards eligible once above zero.
                int singleRounds = data.getSingleRounds();
                data.setSingleRounds(singleRounds + 1);
                data.setSingleState(SLGConstant.SINGLE_STATE.UNDERWAY.state);
                openSingleTime = System.currentTimeMillis();
                SLGUtil.sendSingleOpenMessage();

                log.info("势力战活动开始 openSingleTime:{} singleRounds:{} singleState:{}", openSingleTime, data.getSingleRounds(), data.getSingleState());
            } else if (needCloseSingle) {
                SLGUtil.sendSingleCloseMessage();
                data.setSingleOpen(false);
                data.setSingleState(SLGConstant.SINGLE_STATE.end.state);
                // When the finished round count reaches the value from getSeasonTimeInfo(1), the
                // close time is stored as recordSingleTime. Example: a limit of 3 and rounds at 3
                // stamp curTime; at 2 it stays unchanged.
                int roundsLimit = SLGUtil.getSeasonTimeInfo(1);
                int singleRounds = data.getSingleRounds();
                if (singleRounds >= roundsLimit) {
                    data.setRecordSingleTime(curTime);
                }
                closeSingleTime = System.currentTimeMillis();
                log.info("势力战活动关闭 closeSingleTime:{}  roundsLimit:{} curRounds:{} 结束状态 recordSingleTime:{}", closeSingleTime,
                        roundsLimit, singleRounds, data.getRecordSingleTime());

            }
        }

        // 势力战活动进行中每10分钟、未进行时每60分钟构建一次排行榜数据，再按服务器分组下发
        boolean singleOpen = data.isSingleOpen();
        if (singleOpen) {
            // Both branches share lastRankBuildCheckTime. During the activity the rank rebuilds after
            // more than 10 minutes; otherwise after more than 60 minutes, and only during the
            // season.
            boolean check_10min = curTime - lastRankBuildCheckTime > 10 * 60 * 1000;
            if (check_10min) {
                lastRankBuildCheckTime = curTime;

                // The check time was already moved forward, so a build skipped because a send is
                // still running waits a full interval before the next try.
                if (!isSendingRankInfo) {
                    isSendingRankInfo = true;
                    long old = System.currentTimeMillis();
                    log.info("势力战排行榜  {}", System.currentTimeMillis());
                    SLGRankUtil.buildSLGRankInfo();
                    log.info("势力战排行榜  {}", System.currentTimeMillis() - old);
                }
            }

        }else{
            //提前期 发送地图数据
            sendSLGMapGraphBeforeSingleOpen();

            boolean check_60min = curTime - lastRankBuildCheckTime > 60 * 60 * 1000;
            if (seasonOpen && check_60min) {
                lastRankBuildCheckTime = curTime;
                if (!isSendingRankInfo) {
                    isSendingRankInfo = true;
                    long old = System.currentTimeMillis();
                    log.info("势力战排行榜  {}", System.currentTimeMillis());
                    SLGRankUtil.buildSLGRankInfo();
                    log.info("势力战排行榜  {}", System.currentTimeMillis() - old);
                }
            }
        }

        // Sends at most one server group per call until all groups are done or the group map is
        // reset.
        if (isSendingRankInfo) {
            sendSLGRankInfo(curTime);
        }


        boolean isReachTime = isReachTime();

        // Freeing rested territories runs only while the activity is open, at most once every 60
        // seconds, timed by the manager's update time rather than a field.
        boolean needUpdateTerritory = singleOpen && isReachTime;

        if (needUpdateTerritory) {
            updateTerritory(curTime);
            manager.setSLGTaskUpdateTime(curTime);
        }

        //赛季开启、活动未开启且已进行过活动时，检查是否发放活动奖励
        if (data.isSeasonOpen() && !data.isSingleOpen() && data.getSingleRounds() > 0) {
            checkSendSingleRewards(data, curTime);
        }

        // Saves the changes made to SLGData_Center on this call.
        CacheManager.getInstance().update(data.getId());
    }


    /**
     * 判断势力战功能开关是否开启
     */
    private boolean checkOpenConfig() {
        // A missing OpenConfig 2 counts as switched on; only a config that exists and returns
        // false turns the feature off.
        OpenConfig config = ConfigDataManager.getInstance().getById(OpenConfig.class, 2);
        if (config == null)
            return true;
        return config.isOpen();
    }

    private void checkNotSeasonTime(long curTime, long seasonTime) {
        lastCheckTime_4min = curTime;
        long diff20Min = 20 * 60 * 1000;
        long diff10Min = 10 * 60 * 1000;
        long diff5Min = 5 * 60 * 1000;
        // Positive only before the season opens. After opening the difference is zero or less, so
        // none of the windows fire.
        long checkDiffTime = seasonTime - curTime;
        boolean is20 = false;
        boolean is10 = false;
        boolean is5 = false;
        if (checkDiffTime > 0) {
            is20 = checkDiffTime <= diff20Min && !check20;
            is10 = checkDiffTime <= diff10Min && !check10;
            is5 = checkDiffTime <= diff5Min && !check5;
        }
        // Only one check per call; the tightest window wins. Example: at 19 minutes before opening
        // the 20-minute broadcast runs. At about 15 minutes nothing runs. At about 7 minutes the
        // 10-minute retry runs, and at about 3 minutes the 5-minute retry runs.
        if (is5) {
            retryAskUnionFromGames();
            check5 = true;
            log.info("5min检验完成");
        } else if (is10) {
            retryAskUnionFromGames();
            check10 = true;
            log.info("10min检验完成");
        } else if (is20) {
            askUnionFromGames();
            check20 = true;
            log.info("20min检验完成");
        }
    }

    /**
     * Both bounds are inclusive: the season counts as open from openTime through endTime, to the
     * millisecond.
     */
    private boolean isSeasonOpen() {
        long openTime = manager.getSeasonOpenTime();//赛季开启时间

        long endTime = manager.getSeasonCloseTime();//赛季关闭时间

        long now = System.currentTimeMillis();

        if (now < openTime || now > endTime) {
            return false;
        }
        return true;
    }

    /**
     * 地图生成
     */
    private void createSLGMap() {
        manager.createSLGMap();
    }

    /**
     * 判断是否到达时间
     */
    private boolean isReachTime() {
        long currentTime = System.currentTimeMillis();
        long updateTime = manager.getSLGTaskUpdateTime();
        // Example: if the last update was at 12:00:00.000, the next run becomes due at
        // 12:01:00.000.
        return currentTime - updateTime >= 60 * 1000;
    }

    /**
     * 活动进行过程中定时判断
     * 修整时间已到的领土恢复为可攻击
     */
    private void updateTerritory(long curTime) {
        log.info("开始 处于修整期的领土状态改变检测");

        SLGData_Center data = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);
        Map<Long, Territory> territories = data.getTerritories();

        // Rest period in seconds, read from sundry config 1165; it is multiplied by 1000 to
        // compare with millisecond times.
        int time_S = RoleManager.getSundryConfigEffect(1165, 0, 600);

        ArrayList<Territory> territoryArrayList = new ArrayList<>();

        //检查不可攻击的领土是否已过修整时间
        for (Territory territory : territories.values()) {
            boolean canAttack_Status = territory.getStatus() == SLGConstant.TERRITORY_STATE.CAN_ATTACK.state;
            // A territory that is not attackable but has a zero attack time is also skipped, so it
            // is never freed here.
            boolean canAttack_OccupyTime = territory.getLastAttackTime() == 0;
            if (canAttack_Status || canAttack_OccupyTime) {
                continue;
            }
            // Example: with a 600-second rest and a last attack at 10:00:00, the territory becomes
            // attackable on the first check at or after 10:10:00.
            boolean reachTime = curTime - territory.getLastAttackTime() >= time_S * 1000L;
            if (!reachTime) {
                continue;
            }
            territory.setLastAttackTime(0);
            territory.setStatus(SLGConstant.TERRITORY_STATE.CAN_ATTACK.state);

            territoryArrayList.add(territory);

        }

        // Only the territories changed here are sent, and nothing is sent if none changed.
        if (!territoryArrayList.isEmpty()) {
            log.info("有改变 发送数据");
            SLGUtil.sendPartSLGMapGraphToGameServers(territoryArrayList);
        }

        log.info("结束 处于修整期的领土状态改变检测");
    }


    /**
     * 活动结束后将修整期和已攻占的领土全部修改为可攻
     */
    private void updateTerritorySingleClose() {
        log.info("结束 活动结束后处于修整期的领土状态改变");
        ArrayList<Territory> territoryArrayList = new ArrayList<>();

        SLGData_Center data = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);
        Map<Long, Territory> territories = data.getTerritories();
        //检查修整期的地图是否到达该状态-已攻占 或 已修整
        for (Territory territory : territories.values()) {
            if (territory.getStatus() == SLGConstant.TERRITORY_STATE.PRUNE.state) {
                territory.setLastAttackTime(0);
                territory.setStatus(SLGConstant.TERRITORY_STATE.CAN_ATTACK.state);
                territoryArrayList.add(territory);
            }

            if (territory.getStatus() == SLGConstant.TERRITORY_STATE.ALREADY_ATTACK.state) {
                territory.setLastAttackTime(0);
                territory.setStatus(SLGConstant.TERRITORY_STATE.CAN_ATTACK.state);
                territoryArrayList.add(territory);
            }

        }
        if (!territoryArrayList.isEmpty()) {
            log.info("有改变 发送数据");
            SLGUtil.sendPartSLGMapGraphToGameServers(territoryArrayList);
        }
        log.info("结束 活动结束后处于修整期的领土状态改变");
    }


    /**
     * 活动开启时，要执行的逻辑
     * 1. 清空各游戏服的负载
     * 2. 清空各联盟的攻击次数记录
     * 3. 清空每个领土被进攻次数记录
     * 4. 清空战斗服务器数据
     */
    public void whenSingleOpen() {

        // Each reset changes the maps the manager holds, so the new activity starts with zero load
        // and no attack or fight records.
        Map<Integer, Server> mapServers = manager.getMapServers();//清空值
        for (Server server : mapServers.values()) {
            server.setLoadValue(0);
        }

        Map<Long, List<Long>> unionAttackCount = manager.getUnionAttackCount();
        unionAttackCount.clear();//清空值

        Map<Long, List<Long>> territoryAttackCount = manager.getTerritoryAttackCount();
        territoryAttackCount.clear();//清空值

        Map<Long, Server> fightData = manager.getFightData();
        fightData.clear();//清空值;
    }


    private void checkSendSingleRewards(SLGData_Center data, long curTime) {
        // Set only when rewards are sent or when today is not an activity day, so either case
        // stops further checks for the rest of the day.
        long lastSendSingleRewardsTime = data.getLastCheckSendSingleRewardsTime();
        boolean isToday = TimeUtil.isToday(lastSendSingleRewardsTime);
        if (isToday) return;
        InstanceConfig instanceConfig = ConfigDataManager.getInstance().getById(InstanceConfig.class, 10061);
        if (instanceConfig != null) {
            // The event table is found through the instance's openTime field; its day list decides
            // which weekdays have an activity.
            EventTableConfig tableConfig = ConfigDataManager.getInstance().getById(EventTableConfig.class, instanceConfig.getOpenTime());
            Calendar calendar = Calendar.getInstance();
            // DAY_OF_WEEK minus one gives 0 for Sunday through 6 for Saturday, matched as a single
            // digit against the configured days.
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (tableConfig == null || !tableConfig.getDay().contains(String.valueOf(weekDay))) {
                data.setLastCheckSendSingleRewardsTime(curTime);
                return;
            }
            long[] openTimeToday = InstanceManager.getInstance().getOpenTimeToday(instanceConfig);
            //活动结束3到14分钟内同步排行榜数据
            boolean today = TimeUtil.isToday(closeSingleSendTime);
            // openTimeToday[1] is used as today's end time. For an end at 20:00, the rank sync
            // runs only between 20:03 and 20:14, once a day: closeSingleSendTime records the day,
            // and isSingleCloseSendRank marks the send until resetRankGroupSend clears it.
            if (!today  && !isSingleCloseSendRank && curTime >= openTimeToday[1] + 3 * 60 * 1000 && curTime < openTimeToday[1] + 14 * 60 * 1000) {
                long old = System.currentTimeMillis();
                log.info("势力战排行榜  {}", System.currentTimeMillis());
                SLGRankUtil.buildSLGRankInfo();
                log.info("势力战排行榜  {}", System.currentTimeMillis() - old);

                resetRankGroupSend();
                isSendingRankInfo = true;
                isSingleCloseSendRank = true;
                closeSingleSendTime = curTime;
                log.info("活动结束同步排行榜信息开始");
            }

            //活动结束15到25分钟内发放奖励并恢复领土状态
            if (curTime >= openTimeToday[1] + 15 * 60 * 1000 && curTime < openTimeToday[1] + 25 * 60 * 1000) {
                SLGUtil.sendSingleRewards();
                data.setLastCheckSendSingleRewardsTime(curTime);
                updateTerritorySingleClose();
            }
        } else {
            // Without instance 10061 nothing is stored, so the error is logged again on every
            // eligible call.
            log.error("Instance.csv 10061 null");
        }
    }


    /**
     * 赛季开启前20分钟: 中心服向各游戏服请求联盟信息
     */
    private void askUnionFromGames() {

        log.info("向所有军团请求军团信息 NormalServers :{}", manager.getNormalServers().size());
        // One empty request is built and shared, and each server gets its own message wrapper.
        SLGProtos.AskUnionToGames_CenterToGame build = SLGProtos.AskUnionToGames_CenterToGame.newBuilder().build();
        //全服广播
        Map<Integer, Server> normalServers = manager.getNormalServers();
        normalServers.values().forEach(server -> {
            AskUnionToGamesMessage_CenterToGame msg = new AskUnionToGamesMessage_CenterToGame();
            msg.setAskUnionToGames_CenterToGame(build);

            // Null or inactive servers are skipped; returning inside forEach only moves on to the
            // next server.
            boolean canSend = server != null && server.isActive();
            if (!canSend) {
                return;
            }

            server.submitMessageAsync(msg, 5);
        });
    }

    /**
     * 向指定的游戏服请求联盟信息
     */
    private void askUnionFromGame(int serverId) {
        log.info("向特定游戏服请求军团信息 serverId :{}", serverId);
        AskUnionToGamesMessage_CenterToGame msg = new AskUnionToGamesMessage_CenterToGame();
        msg.setAskUnionToGames_CenterToGame(SLGProtos.AskUnionToGames_CenterToGame.newBuilder().build());
        SLGUtil.sendASyncMessage(msg, 5, serverId);

    }

    /**
     * 通过serverId单独发送需要重新获取联盟数据的服务器
     */
    private void retryAskUnionFromGames() {
        HashSet<Integer> errorServers = new HashSet<>();
        // Servers with no union ids received so far are asked again one at a time. Guava's
        // HashMultimap.get returns an empty set for an absent key, so servers never heard from are
        // included.
        HashMultimap<Integer, Long> unionReceiveData = manager.getUnionReceiveData();
        Map<Integer, Server> normalServers = manager.getNormalServers();
        for (Integer sId : normalServers.keySet()) {
            //查询unionReceiveData,如果此serverId下联盟列表为空,则提取serverId,以便单独重连
            Set<Long> uids = unionReceiveData.get(sId);
            if (uids.isEmpty()) {
                errorServers.add(sId);
                log.info("中心服向游戏服重新请求军团信息 serverId:{}", sId);
            }
        }


        log.info("retryAskUnionFromGames size:{}", errorServers.size());
        errorServers.forEach((serverId) -> {
            log.error("retryAskUnion-->ServerId:{}", serverId);
            askUnionFromGame(serverId);
        });
    }

    private void sendSLGMapGraphAfterSeasonOpen(long seasonOpenTime, long cur) {
        // Both bounds are inclusive: the window runs from exactly 5 minutes to exactly 15 minutes
        // after the season open time.
        boolean seasonOpen_5min = cur - seasonOpenTime >= 5 * 60 * 1000;
        boolean seasonOpen_15min = cur - seasonOpenTime <= 15 * 60 * 1000;
        if (seasonOpen_5min && seasonOpen_15min) {
            HashMultimap<Integer, Integer> groupServerIdMap = getSeasonOpenGroupServerIdMap();
            // An empty map means this window has not started: servers are grouped and sending
            // starts at group 0.
            if (groupServerIdMap.isEmpty()) {
                log.info("势力战赛季 地图生成后 游戏服分组下发数据 当前时间：{}", cur);
                makeGroupServerId(groupServerIdMap);
                seasonOpenLastSendSLGMapGraphTime = cur;
                seasonOpenSendGroup = 0;
                seasonOpenGroupHadSend = false;
            }
            if (!seasonOpenGroupHadSend) {
                // A group with no servers yields an empty set, which is still passed on and marked
                // as sent.
                Set<Integer> serverIdSet = groupServerIdMap.get(seasonOpenSendGroup);
                SLGUtil.sendSLGMapGraphToGameServers(serverIdSet);
                seasonOpenGroupHadSend = true;
                log.info("势力战赛季 地图生成后 分组发送完成:group:{}", seasonOpenSendGroup);
            }
            // The next group starts more than 20 seconds after the previous one. Groups 0 to 9
            // therefore take at least about three minutes, which fits the ten-minute window if
            // calls come often enough.
            boolean beginNextGroup = seasonOpenSendGroup < 9 && seasonOpenGroupHadSend
                    && cur - seasonOpenLastSendSLGMapGraphTime > 20 * 1000;
            if (beginNextGroup) {
                seasonOpenLastSendSLGMapGraphTime = cur;
                seasonOpenGroupHadSend = false;
                seasonOpenSendGroup++;
                log.info("势力战赛季 地图生成后 分组下组发送:{}", seasonOpenSendGroup);
            }
        } else {
            HashMultimap<Integer, Integer> groupServerIdMap = getSeasonOpenGroupServerIdMap();
            // Clearing after the window lets the next season regroup from the current server list.
            if (!groupServerIdMap.isEmpty()) {
                groupServerIdMap.clear();
                log.info("势力战赛季 地图生成后 游戏服分组下发数据 完成");
            }
        }
    }

    /**
     * 活动开始前(事件1702开启期间) 分组发送地图数据
     */
    private void sendSLGMapGraphBeforeSingleOpen() {
        // The map graph goes out in groups only while event 1702 is open; once it closes, the
        // group map is cleared so the next opening regroups.
        boolean isBeforeSingleOpen = InstanceManager.getInstance().isEventOpen(1702, null, true);
        HashMultimap<Integer, Integer> groupServerIdMap = getGroupServerIdMap();
        if (isBeforeSingleOpen) {
            long cur = System.currentTimeMillis();
            if (groupServerIdMap.isEmpty()) {
                log.info("势力战活动开始前 游戏服分组下发数据 当前时间:{}", cur);
                makeGroupServerId(groupServerIdMap);
                lastSendSLGMapGraphTime = cur;
                sendGroup = 0;
                groupHadSend = false;
            }

            if (!groupHadSend) {
                Set<Integer> serverIdSet = groupServerIdMap.get(sendGroup);
                SLGUtil.sendSLGMapGraphToGameServers(serverIdSet);
                groupHadSend = true;
                log.info("势力战活动开始前 分组发送完成:group:{}", sendGroup);
            }
            // Stops advancing at group 9, so after all ten groups are sent nothing more goes out
            // until the map is cleared.
            boolean beginNextGroup = sendGroup < 9 && groupHadSend && cur - lastSendSLGMapGraphTime > 20 * 1000;
            if (beginNextGroup) {
                lastSendSLGMapGraphTime = cur;
                groupHadSend = false;
                sendGroup++;
                log.info("势力战活动开始前 分组下组发送:{}", sendGroup);
            }
        } else {
            if (!groupServerIdMap.isEmpty()) {
                groupServerIdMap.clear();
                log.info("势力战活动开始前 分组发送结果:{}", sendGroup);
            }
        }
    }


    /**
     * 服务器分组发送排行榜数据
     */
    private void sendSLGRankInfo(long cur) {
        HashMultimap<Integer, Integer> groupServerIdMap = getRankGroupServerIdMap();
        // An empty map starts a new send: servers are regrouped from the current list and sending
        // begins at group 0.
        if (groupServerIdMap.isEmpty()) {
            log.info("势力战分组下发数据排行榜数据 当前时间:{}", cur);
            makeGroupServerId(groupServerIdMap);
            rankLastSendTime = cur;
            rankSendGroup = 0;
            rankGroupHadSend = false;
        }

        if (!rankGroupHadSend) {
            Set<Integer> serverIdSet = groupServerIdMap.get(rankSendGroup);
            SLGRankUtil.sendSLGRankToGameServer(serverIdSet);
            rankGroupHadSend = true;
            log.info("势力战分组下发数据排行榜数据 分组发送完成:group:{}", rankSendGroup);
            // After group 9 the whole send state is reset, which clears isSendingRankInfo and ends
            // the send until the next rank build.
            if (rankSendGroup >= 9) {
                resetRankGroupSend();
            }
        }
        // After the reset above, rankGroupHadSend is false, so this does not advance on the call
        // that finishes the send.
        boolean beginNextGroup = rankSendGroup < 9 && rankGroupHadSend && cur - rankLastSendTime > 20 * 1000;
        if (beginNextGroup) {
            rankLastSendTime = cur;
            rankGroupHadSend = false;
            rankSendGroup++;
            log.info("势力战分组下发数据排行榜数据 分组下组发送:{}", rankSendGroup);
        }
    }


    /**
     * Clears both the sending state and the post-activity sync marker; the emptied group map makes
     * the next send regroup servers.
     */
    private void resetRankGroupSend() {
        isSendingRankInfo = false;
        rankLastSendTime = 0;
        rankSendGroup = 0;
        rankGroupHadSend = false;
        getRankGroupServerIdMap().clear();
        if (isSingleCloseSendRank) {
            isSingleCloseSendRank = false;
            log.info("活动结束同步排行榜信息结束");
        }
    }

    /**
     * Fills the given map in place, keyed by the last decimal digit of each normal server id.
     * Example: servers 101, 211 and 35 give group 1 = {101, 211} and group 5 = {35}.
     */
    private void makeGroupServerId(HashMultimap<Integer, Integer> groupServerIdMap) {
        Map<Integer, Server> normalServers = manager.getNormalServers();
        Set<Integer> serverIdSet = normalServers.keySet();
        for (Integer serverId : serverIdSet) {
            int mantissa = serverId % 10;
            groupServerIdMap.put(mantissa, serverId);
        }
        // Only groups that received a server appear in the log; empty groups are not listed.
        Map<Integer, Collection<Integer>> map = groupServerIdMap.asMap();
        Set<Integer> keySet = map.keySet();
        log.info("势力战游戏服下发分组结果:");
        for (Integer key : keySet) {
            int group = key;
            Set<Integer> serverSet = groupServerIdMap.get(group);
            log.info("group:{} serverSize:{}", group, serverSet.size());
        }
    }

}
