/*
 * Static helpers that the center server uses for the territory war. Every helper shares the
 * SLGManager_Center singleton held in a static field. One group pushes protobuf-wrapped messages
 * to game servers taken from the manager's normal-server map. These sends go either by server id,
 * skipping unknown or inactive servers, or through SendAction callbacks that record each server
 * that acknowledged a season or round broadcast in the manager's SendData sets. Another group
 * reads SLGData_Center to split the map into rings, decide whether a union may attack or abandon a
 * territory, and compute the scores stored in rank_slg_union. The season helpers derive open and
 * close times from the stored last close time, the round counter and the round state, and
 * computeSLGSeasonTime runs them at most once per calendar day.
 */
package com.sh.centerServer.slgCenter;

import com.sh.centerServer.center.Server;
import com.sh.common.config.ConfigDataManager;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.config.model.InstanceConfig;
import com.sh.game.config.model.SlgResourceConfig;
import com.sh.game.entity.rowmapper.SLGPersonalRowMapper;
import com.sh.game.entity.rowmapper.SLGRankRowMapper;
import com.sh.game.entity.system.SLGData_Center;
import com.sh.game.entity.system.SystemDataManager;
import com.sh.game.proto.SLGProtos;
import com.sh.game.system.RpgException;
import com.sh.game.system.instance.InstanceManager;
import com.sh.game.system.player.RoleManager;
import com.sh.game.system.slg.SLGConstant;
import com.sh.game.system.slg.SLGPoint;
import com.sh.game.system.slg.SLGUnionData;
import com.sh.game.system.slg.Territory;
import com.sh.game.system.slg.message.NeutralInstanceGameCompleteMessage_CenterToGame;
import com.sh.game.system.slg.message.PartTerritoryChangeMessage_CenterToGame;
import com.sh.game.system.slg.message.SLGMapGraphMessage_CenterToGame;
import com.sh.game.system.slg.message.SeasonCloseMessage_CenterToGame;
import com.sh.game.system.slg.message.SeasonOpenMessage_CenterToGame;
import com.sh.game.system.slg.message.SingleCloseMessage_CenterToGame;
import com.sh.game.system.slg.message.SingleOpenMessage_CenterToGame;
import com.sh.game.system.slg.message.SingleRewardMessage_CenterToGame;
import com.sh.game.util.GeomUtil;
import com.sh.game.util.JdbcUtil;
import com.sh.game.util.SendAction;
import com.sh.game.util.TimeUtil;
import com.sh.game.util.Utils;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static, and the class keeps no state of its own beyond the logger and the
 * manager reference.
 */
@SuppressWarnings("Duplicates")
public class SLGUtil {
    private final static Logger log = LoggerFactory.getLogger(SLGUtil.class);

    /**
     * Fetched once when the class loads, so every helper below reads the same manager instance
     * with its server maps, send-result sets and attack bookkeeping.
     */
    private static SLGManager_Center manager = SLGManager_Center.getInstance();

    /**=============================发送消息===============================**/
    //获取服务器ip
    static String getIp(Channel channel) {
        // Returns the remote host's textual IP, or an empty string when the channel has no remote
        // address or anything throws, including a remote address that is not an InetSocketAddress
        // and fails the cast.
        try {
            InetSocketAddress address = (InetSocketAddress)channel.remoteAddress();
            if(address == null) return "";
            return address.getAddress().getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    //同步发送消息 若发送成功返回true
    static boolean sendSyncMessage(AbstractMessage msg, int retry, int serverId) {
        // Only the normal-server map is searched. An unknown id or an inactive server yields false
        // without sending, so a refused send looks the same to the caller as a failed one.
        Server server = manager.getNormalServers().get(serverId);
        boolean canSend = server != null && server.isActive();
        if(!canSend) {
            return false;
        }
            // Success means the server's blocking send returned a non-null result; the retry count
            // is handed straight to Server.sendSyncMessage.
            return server.sendSyncMessage(msg, retry) != null;
    }

    //异步发送消息
    static void sendASyncMessage(AbstractMessage msg, int retry, int serverId) {
        // Fire-and-forget counterpart of sendSyncMessage: an unknown or inactive id is skipped
        // silently, and no outcome reaches the caller.
        Server server = manager.getNormalServers().get(serverId);
        boolean canSend = server != null && server.isActive();
        if(!canSend) {
            return;
        }
        server.submitMessageAsync(msg, retry);
    }

    //异步发送消息
    static void sendASyncMessage(Server server, SendAction action, AbstractMessage msg, int retry) {
        // Unlike the id-based overload, this one checks neither null nor isActive, so the caller
        // must pass a live Server. The action's afterSend receives the outcome later, which is how
        // the broadcasts below fill the SendData success sets.
        server.submitMessageAsync(msg, retry, action);
    }
    /**
     * 领土区域 的位置关系
     * @param centerPointX
     * @param centerPointY
     * @return
     */
    static HashMap<Integer, Set<SLGPoint>> createArea(int centerPointX, int centerPointY) {
        // 杂项 1138  以中心点为 基准 计算出 一,二,三 区域的范围，
        int[] effects = RoleManager.getSundryConfigEffects(1138);
        // changeX and changeY accumulate the rounded shifts of every earlier ring, so each ring
        // extends the previous one outward instead of being measured from the center alone.
        int changeX = 0;
        int changeY = 0;
        int areaKey = 1;
        // Holds the packed keys of points already given to a ring, so a point covered by several
        // squares goes only to the first (innermost) ring that reached it.
        HashSet<Long> allSet = new HashSet<Long>();
        HashMap<Integer, Set<SLGPoint>> area = new HashMap<>();

        // One ring per entry of sundry 1138. Example with center (50,50) and effects {10,20,70}:
        // ring 1 gets changeX 5 and the square 45..54 (100 points). Ring 2 gets changeX 15 and the
        // square 35..64 minus ring 1. Ring 3 is forced to 0..99 and takes the remainder.
        for(int i = 0; i < effects.length; i++) {
            log.info("势力战 areaKey:{}", areaKey);
            HashSet<SLGPoint> set = new HashSet<SLGPoint>();

            // The percentage applies to the center coordinate itself, so ring width scales with
            // map size. Math.round rounds halves up, e.g. 50*15/100.0 = 7.5 becomes 8.
            double shiftX = (centerPointX * effects[i]) / 100.0;
            double shiftY = (centerPointY * effects[i]) / 100.0;
            changeX += Math.round(shiftX);
            changeY += Math.round(shiftY);
            // The same minX and maxY bound both loops below, so each ring is a square from minX to
            // maxY on both axes, with the y-derived maxY capping the x range too.
            int minX = centerPointX - changeX;
            int maxY = (centerPointY + changeY) - 1;
            // 第三个区域覆盖整张地图的剩余部分
            if (areaKey == 3) {
                // Replaces the computed bounds with the whole map, taken as 2*centerPointX cells
                // on each side.
                minX = 0;
                maxY = centerPointX * 2 - 1;
            }

            for(int j = minX; j <= maxY; j++) {
                for(int k = minX; k <= maxY; k++) {
                    SLGPoint point = new SLGPoint(j, k);
                    long key = SLGUtil.getSLGPointKey(j, k);
                    // Skipping keys already taken keeps the ring sets disjoint, so getAreaKey can
                    // match at most one ring per point.
                    boolean contains = allSet.contains(key);
                    if (contains) {
                        continue;
                    }
                    allSet.add(key);
                    set.add(point);
                    log.info("势力战 area point x:{} point:{}", point.getX(), point.getY());
                }
            }
            // Rings are stored under 1-based keys; an entry whose square adds no new point still
            // gets an empty set.
            area.put(areaKey, set);
            areaKey += 1;
        }
        return area;
    }


    static int getAreaKey(int x, int y) {
        // Linear scan over every point of every ring in the stored area map, so the cost grows
        // with the map size; the first ring holding (x, y) is returned.
        SLGData_Center data = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);
        Map<Integer, Set<SLGPoint>> area = data.getArea();
        for(Map.Entry<Integer, Set<SLGPoint>> entry : area.entrySet()) {
            Integer areaKey = entry.getKey();
            Set<SLGPoint> points = entry.getValue();
            for(SLGPoint point : points) {
                if (point.getX() == x && point.getY() == y) {//在这个point 内
                    return areaKey;
                }
            }
        }
        // -1 means no ring holds the point, e.g. coordinates outside the stored map or an empty
        // area map.
        return -1;
    }


    /**
     * ！！！ int 的大小为32，long的大小为64，int 型的5，要转成long型，表示5，
     *  使用(long)5就行，这并没有增加它的大小，只是改变了其内存布局的方式，使它可以保存longRange大小的数
     * @param x
     * @param y
     * @return
     */
    static long getSLGPointKey(long x, long y) {
        // Packs x into the high 32 bits and y into the low 32 bits: (3, 5) gives 3*2^32 + 5 =
        // 12884901893. createArea passes only non-negative coordinates, for which the two halves
        // stay apart.
        return (x << 32) | y;
    }


    /**
     * 高位放置 完整 x (int) x
     * 留下位放置 完整 y (int)y
     * @param x
     * @param y
     * @return
     */
    static long getTerritoryKey(long x, long y) {
        // Uses the same bit layout as getSLGPointKey, so both methods give equal keys for equal
        // coordinates.
        return (x << 32) | y;
    }


    /**========================插入===================================**/
    static SLGProtos.SLGUnionRank.Builder selectSLGRankByUnionId(long unionId) {
        String selectSql = "SELECT * FROM rank_slg_union where unionId=?";
        // Turning the row into a protobuf builder is left to SLGRankRowMapper.
        return JdbcUtil.query(selectSql, new SLGRankRowMapper(), unionId);
    }

    static boolean insertSLGRank(long unionId, String unionName, int serverId, int areaMaxLevel, int territoryCount, int nbValue, int influenceValue) {
        String insertSql = "INSERT INTO rank_slg_union(unionId,unionName,serverId,areaMaxLevel,territoryCount,nbValue,influenceValue) VALUES (?,?,?,?,?,?,?)";
        // True when at least one row was inserted; the caller supplies every column, initial
        // scores included.
        return JdbcUtil.update(insertSql, unionId, unionName, serverId, areaMaxLevel, territoryCount, nbValue, influenceValue) > 0;
    }

    public static boolean updateSLGRank(long unionId, int areaMaxLevel, int territoryCount, int influenceValue) {
        String updateSql = "update rank_slg_union set areaMaxLevel = ?,territoryCount = ?,influenceValue=? where unionId = ?";
        // Only the three score columns change. When no row has this unionId, the method returns
        // false and inserts nothing.
        return JdbcUtil.update(updateSql, areaMaxLevel, territoryCount, influenceValue, unionId) > 0;
    }

    /**
     * 计算军团已占领领土中的最高区域等级（区域值越小等级越高）
     */
    public static int computeAreaMaxLevel(long unionId) {
        // Missing system data or a missing union yields 0, the same value that means no territory
        // is held.
        SLGData_Center data = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);
        if (data == null) {
            return 0;
        }
        SLGUnionData unionData = data.getUnionData().get(unionId);
        if (unionData == null) {
            log.info("计算军团势力值 数据错误");
            return 0;
        }

        // 0 stands for "no ring seen yet", and the loop keeps the smallest area among held
        // territories; areas 3, 1 and 2 give 1. Ids without a Territory entry are skipped.
        int maxLevel = 0;
        for (Long territoryId : unionData.getCurOccupyTerritories()) {
            Territory territory = data.getTerritories().get(territoryId);
            if (territory == null) {
                continue;
            }
            int area = territory.getArea();
            if (maxLevel == 0) {
                maxLevel = area;
                continue;
            }
            maxLevel = area < maxLevel ? area : maxLevel;
        }
        //最高的斩首等级
        unionData.setAreaMaxLevel(maxLevel);
        // The same value was just stored on the union. computeInfluenceValue reads that stored
        // value instead of recomputing it, so this method must run first when both scores are
        // refreshed.
        return maxLevel;
    }

    /**
     * 领地计算 积分
     */
    public static int computeTerritoryCount(long unionId) {
        SLGData_Center data = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);
        if (data == null) {
            return 0;
        }
        SLGUnionData unionData = data.getUnionData().get(unionId);
        if (unionData == null) {
            log.info("计算军团势力值 数据错误");
            return 0;
        }
       // The score is the length of the occupied-id list; ids without a Territory entry still
       // count here, unlike in the other two computations.
       return unionData.getCurOccupyTerritories().size();
    }

    /**
     * 底蕴积分
     */
    public static int computeInfluenceValue(long unionId) {
        SLGData_Center data = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);
        SLGUnionData unionData = data.getUnionData().get(unionId);
        if (unionData == null) {
            log.info("计算军团势力值 数据错误");
            return 0;
        }
        //已占领的城市id
        ArrayList<Long> territories = unionData.getCurOccupyTerritories();
        if (territories.isEmpty()) {
            return 0;
        }
        // Example: two territories scoring 10 and 20, a stored areaMaxLevel of 2 and sundry 1149
        // effects {3,2,1} give 30 * 2 = 60.
        int total = 0;
        for (Long territoryId : territories) {
            Territory territory = data.getTerritories().get(territoryId);
            if (territory == null) {
                continue;
            }
            int resourcesType = territory.getResourcesType();
            int level = territory.getLevel();

            // Config rows are keyed "resourcesType#level", e.g. type 2 at level 3 reads row "2#3".
            // A missing territory or config row adds nothing.
            SlgResourceConfig c = ConfigDataManager.getInstance().getById(SlgResourceConfig.class, resourcesType + "#" + level);
            if (c == null) {
                continue;
            }
            total += c.getScore();
        }

        // Sundry 1149 holds one multiplier per ring, indexed by ring number minus one. Fewer than
        // three entries makes the whole score 0.
        int[] effects = RoleManager.getSundryConfigEffects(1149);//底蕴积分
        if (effects.length < 3) {//兼容 配置
            log.error("势力值计算异常");
            return 0;
        }
        int areaType = unionData.getAreaMaxLevel();// 占领领土的最高区域等级
        // A stored 0, meaning nothing held or the ring never computed, falls back to ring 1 and
        // its multiplier.
        if (areaType == 0) {
            areaType = 1;
        }
        return total*effects[areaType - 1];
    }

    /**
     * 能否进攻 该领土
     * 1.能否进攻
     * 2.是否已经 在当前时间段 进攻 过 该领土
     * 3.如果 是邻国 是否 中立区
     * 4.只有中立区域 才可能 发生 单个领土的 多军开战

     * 5.当前领土 是否已经开放
     */
    public static SLGConstant.TerritoryCanBeAttack canAttackTerritory(SLGData_Center data,
                                                                      Territory beAttackedTerritory, SLGUnionData attackUnion) {
        //是否是 自己的领地
        boolean isOwner = beAttackedTerritory.getBelongUnionId() == attackUnion.getUnionId();
        // The checks run in a fixed order and the first failure is returned, so a territory
        // breaking several rules reports only the earliest; ownership is tested before anything
        // else.
        if (isOwner) {
            return SLGConstant.TerritoryCanBeAttack.OWNER;
        }

        //判断攻占领土数 限制
        int areaCountLimit = RoleManager.getSundryConfigEffect(1153, 0, 8);//杂项
        // Caps how many territories a union may hold, read from sundry 1153. Reaching the cap
        // blocks every further attack by that union.
        int size = attackUnion.getCurOccupyTerritories().size();//该军团已经占领的领土数量
        if(size >= areaCountLimit){
            return SLGConstant.TerritoryCanBeAttack.Territory_Count_Limit;
        }

        // 3.已经攻打次数限制
        int attTerritoryCount = 0;

        /**
         * <进攻军团 id,已进攻的领土id列表>
         */
        Map<Long, List<Long>> unionAttackCount = SLGManager_Center.getInstance().getUnionAttackCount();
        // The manager's per-union list of territories attacked in the current window tells two
        // things: whether this territory was already hit, which returns the Neutrality code, and
        // how many attacks were made, which only the stray branch uses.
        if (unionAttackCount != null) {
            //已经进攻 到了 哪些领土
            if(unionAttackCount.containsKey(attackUnion.getUnionId())){
                List<Long> attackedTerritoryIds = unionAttackCount.get(attackUnion.getUnionId());
                //已经进攻过不能 重复进攻
                boolean alreadyAttacked = attackedTerritoryIds.contains(beAttackedTerritory.getId());

                if (alreadyAttacked) {
                    return SLGConstant.TerritoryCanBeAttack.Neutrality;
                }
                // Stays 0 when the map is null or has no entry for this union.
                attTerritoryCount = attackedTerritoryIds.size();
            }
        }

        // 4. 判断 领土是否开启
        boolean areaOpen = checkAreaOpenTime(beAttackedTerritory);
        // Ring opening follows the current round counter; see checkAreaOpenTime.
        if (!areaOpen) {
            return SLGConstant.TerritoryCanBeAttack.Area_NOT_OPEN;
        }

        /** 5. 判断 距离
        *
        */
        boolean stray = attackUnion.isStray();
        //如果不是 流浪
        if (!stray) {
            //是否是  相邻地
            boolean isOk = false;
            //attackUnion 占领的 全部 重地 是否 与  beAttackedTerritory  毗邻
            ArrayList<Long> territories = attackUnion.getCurOccupyTerritories();
            // A settled union may attack only a territory within grid distance 1 of at least one
            // territory it holds; held ids missing from the territory map are skipped.
            for (Long territoryId : territories) {
                Territory territory = data.getTerritories().get(territoryId);
                if (territory == null) {
                    continue;
                }
                boolean outDistance = isOutDistance(territory, beAttackedTerritory);
                if (!outDistance){
                    isOk = true;
                    break;
                }
            }
            if (!isOk) {
                return SLGConstant.TerritoryCanBeAttack.Distance_Prevent;
            }

        } else { //流浪军的判断--流浪军只能够在外圈攻打中立领土
            // A stray union may attack only neutral-type territories on the map border, and only
            // while it has no attack recorded in the current window.
            boolean neutralityType = beAttackedTerritory.isNeutralityType();
            if (!neutralityType) {
                return SLGConstant.TerritoryCanBeAttack.Stray_Prevent;
            }
            //外圈的 中立领土  判断 是否在 外圈
            boolean outerArea = isOuterArea(beAttackedTerritory.getX(), beAttackedTerritory.getY(), data.getMaxX(), data.getMaxY());
            if (!outerArea) {
                return SLGConstant.TerritoryCanBeAttack.Stray_Prevent;
            }

            //流浪军 攻占 领土limit
            if (attTerritoryCount > 0) {
                return SLGConstant.TerritoryCanBeAttack.STRAY_ATT_COUNT_LIMIT;
            }
        }

        // Here the territory type decides: neutral territories take several concurrent attackers,
        // while other types take one attack at a time, marked by the ALREADY_ATTACK state.
        boolean isNeutrality = beAttackedTerritory.getType() == SLGConstant.TERRITORY_TYPE.Neutrality.type;

        if (isNeutrality) {
            // 是否同时已经有4个军团进攻该地    <领土id，<军团1，军团2，军团3，军团4>>
            Map<Long, List<Long>> territoryAttackCount = SLGManager_Center.getInstance().getTerritoryAttackCount();
            //beAttackedTerritory.getId() 当前进攻的领土id
            List<Long> unionIdList = territoryAttackCount.getOrDefault(beAttackedTerritory.getId(), new ArrayList<>());
            // A territory with no entry counts as an empty attacker list; four listed unions make
            // it full.
            boolean isFull = isFullAttackUnion(unionIdList);
            if (isFull) {
                return SLGConstant.TerritoryCanBeAttack.Full_AttackUnion;
            }
            //普通
        } else {// 普通领土的 肯定只 进攻 一个军团
            boolean beAttacking = beAttackedTerritory.getStatus() == SLGConstant.TERRITORY_STATE.ALREADY_ATTACK.state;
            if (beAttacking) {
                return SLGConstant.TerritoryCanBeAttack.Be_Attacking;
            }
        }
        // Prune is tested after the attacker checks, so a territory that is both full and pruning
        // reports Full_AttackUnion or Be_Attacking instead.
        boolean pruning = beAttackedTerritory.getStatus() == SLGConstant.TERRITORY_STATE.PRUNE.state;
        if (pruning) {
            return SLGConstant.TerritoryCanBeAttack.PRUNING;
        }
        return SLGConstant.TerritoryCanBeAttack.OK;
    }

    /**
     * 能否放弃 该领土
     *
     * @param data
     * @param beAbandonTerritory 被放弃的领土
     * @param slgUnionData       当前 军团
     * @return
     */
    public static SLGConstant.TerritoryAbandon canAbandon(SLGData_Center data,
                                                          Territory beAbandonTerritory, SLGUnionData slgUnionData) {

        // Each failed check logs an error and returns its own code, so the caller can tell missing
        // data, a foreign territory, a stray union and a pending battle apart.
        if (data == null) {
            log.error("系统数据为null");
            return SLGConstant.TerritoryAbandon.FAIL;
        }
        //下面的判断可参考 领土攻击src
        if (slgUnionData == null) {
            log.error("中心服没有该军团的信息");
            return SLGConstant.TerritoryAbandon.NOT_EXTST_UNION;
        }

        if(beAbandonTerritory==null){
            log.error("被放弃的领土不存在");
            return SLGConstant.TerritoryAbandon.NOT_EXIST_TERRITORY;
        }

        if (beAbandonTerritory.getBelongUnionId() != slgUnionData.getUnionId()){
            log.error("领土不属于己方军团");
            return SLGConstant.TerritoryAbandon.NOT_OWNER;
        }
        if (slgUnionData.isStray()) {
            log.error("流浪军");
            return SLGConstant.TerritoryAbandon.STRAY;
        }

        // Only the ALREADY_ATTACK state blocks abandoning here; other states, PRUNE included,
        // pass.
        if (beAbandonTerritory.getStatus() == SLGConstant.TERRITORY_STATE.ALREADY_ATTACK.state) {
            log.error("当前战场即将开启,无法放弃");
            return SLGConstant.TerritoryAbandon.SOON_OPEN;
        }

        return SLGConstant.TerritoryAbandon.OK;
    }

    //是否是外围
    static boolean isOuterArea(int x, int y, int maxX, int maxY) {
        // Coordinates run from 0 to max-1, so a cell is outer when it lies on any of the four
        // edges. With maxX = maxY = 10, (9, 4) and (0, 7) are outer and (4, 4) is not.
        boolean isDownX = (x == 0);
        boolean isDownY = (y == 0);
        boolean isTopX = (x == maxX - 1);
        boolean isTopY = (y == maxY - 1);
        boolean isOuter = (isDownX || isDownY || isTopX || isTopY);
        if (isOuter) {
            return true;
        }
        return false;
    }

    //两个领土之间的距离
    static int distance(Territory A, Territory B) {
        return GeomUtil.gridDistance(A.getX(), A.getY(), B.getX(), B.getY());
    }

    //两个领土是否有毗邻关系
    static boolean isOutDistance(Territory A, Territory B) {
        // Territories count as neighbours when gridDistance is at most 1, so the same cell or any
        // cell at distance 1 passes.
        return distance(A, B) > 1;
    }
    //当前 领土被 多少个 军团 进攻   4个上限
    static boolean isFullAttackUnion(List<Long> attackedUnionIds) {
        // The cap of four is fixed and does not come from config; canAttackTerritory applies it
        // only to neutral territories.
        int count = attackedUnionIds.size();
        return count >= 4;
    }
    //最优分配 游戏服
    //在负载未超上限的服务器中按排序选取
    static Server getOptimalServer() {
        // Load ceiling from sundry 1161. Only active map servers with a load strictly below it
        // become candidates.
        int limit = RoleManager.getSundryConfigEffect(1161, 0, 270);
        Map<Integer, Server> mapServers = manager.getMapServers();
        // The TreeSet orders candidates by Server's natural ordering, and first() is the smallest.
        // Servers that compare equal collapse into one entry, which does not matter because only
        // the first is used.
        TreeSet<Server> sortSet = new TreeSet<Server>();
        for (Server s : mapServers.values()) {
            boolean available = s.isActive() && (s.getLoadValue() < limit);
            if (available) {
                sortSet.add(s);
            }
        }
        if (sortSet.isEmpty()) {
            // When no server qualifies, the method picks at random among all map servers, ignoring
            // activity and load.
            Server server = Utils.randomChoose(mapServers.values());
            if (server != null) {
                return server;
            }
        }
        return sortSet.first();
    }

    //发送 势力战 图形
    public static void sendSLGMapGraphToGameServers() {
        //所有服务器信息
        Map<Integer, Server> normalServers = manager.getNormalServers();
        // A fresh map-graph message is rebuilt from system data for each listed server, before its
        // activity check, and inactive servers are then skipped.
        normalServers.values().forEach(server -> {
            SLGMapGraphMessage_CenterToGame msg = getSLGMapGraphMessage();
            boolean canSend = server != null && server.isActive();
            if (!canSend) {
                return;
            }
            server.submitMessageAsync(msg, 3);
        });
    }

    //发送 领土地图发生变化的信息（单个gameServer）
    public static void sendSLGMapGraphToGameServer(int serverId) {
        // Goes through the id-based async helper, so an unknown or inactive id is dropped
        // silently.
        SLGMapGraphMessage_CenterToGame msg = getSLGMapGraphMessage();
        sendASyncMessage(msg, 3, serverId);
    }
      //发送 局部领土发生变化
    public static void sendPartSLGMapGraphToGameServers(List<Territory> territoryList) {
        // A null or empty list sends nothing.
        if (territoryList == null || territoryList.isEmpty()) {
            return;
        }
        //构造领土信息
        SLGProtos.SLGMapInfoChange.Builder builder = SLGProtos.SLGMapInfoChange.newBuilder();

        for(Territory territory : territoryList){
            builder.addTerritory(territory.toBuilder());
        }
        // The change proto is built once and shared; only the wrapper message is created per
        // server.
        SLGProtos.SLGMapInfoChange build = builder.build();
        Map<Integer, Server> normalServers = manager.getNormalServers();
        normalServers.values().forEach(server -> {
            boolean canSend = server != null && server.isActive();
            if (!canSend) {
                return;
            }
            PartTerritoryChangeMessage_CenterToGame msg = new PartTerritoryChangeMessage_CenterToGame();
            msg.setSLGMapInfoChange(build);
            server.submitMessageAsync(msg, 3);
        });
    }

    //同步发送 领土数据变化
    public static void sendSyncPartSLGMapGraphToGameServer(int serverId, List<Territory> territoryList) {
        if (territoryList == null || territoryList.isEmpty()) {
            return;
        }
        //构造领土信息
        SLGProtos.SLGMapInfoChange.Builder builder = SLGProtos.SLGMapInfoChange.newBuilder();
        for(Territory territory : territoryList){
            builder.addTerritory(territory.toBuilder());
        }
        // Blocks until the one target server answers; the boolean from sendSyncMessage is not
        // used.
        PartTerritoryChangeMessage_CenterToGame msg = new PartTerritoryChangeMessage_CenterToGame();
        msg.setSLGMapInfoChange( builder.build());
        sendSyncMessage(msg, 3, serverId);
    }
    //发送 领土地图发生变化的信息（多个gameServer）
    public static void sendSLGMapGraphToGameServers(Set<Integer> serverIdSet) {
        // One snapshot message is reused for every id. The sends run one after another, each
        // waiting for its server, and unknown or inactive ids are skipped.
        SLGMapGraphMessage_CenterToGame msg = getSLGMapGraphMessage();
        for (int serverId : serverIdSet) {
            sendSyncMessage(msg, 3, serverId);
        }
    }

    private static SLGMapGraphMessage_CenterToGame getSLGMapGraphMessage() {
        // Combines the full map graph with the manager's season open time, the round counter, the
        // round state and the season count, so game servers get map and season progress in one
        // message.
        SLGData_Center data = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);
        SLGMapGraphMessage_CenterToGame msg = new SLGMapGraphMessage_CenterToGame();

        SLGProtos.SLGMapGraph.Builder builder = data.toBuilder();

        SLGProtos.SLGSeasonInfo.Builder seasonInfoBuilder = SLGProtos.SLGSeasonInfo.newBuilder();
        seasonInfoBuilder
                .setSeasonOpenTime(manager.getSeasonOpenTime())
                .setSlgSingleRound(data.getSingleRounds())
                .setSlgSingleRoundType(data.getSingleState())
                .setSeasonCount(data.getSeasonCount());
        builder.setSeasonInfo(seasonInfoBuilder);

        msg.setSLGMapGraph(builder.build());
        return msg;
    }


    /**
     * 发送单个领土战斗结果（多个gameServer）
     * @param
     * @param serverSet
     */
    public static void sendGameCompleteToGameServers(long tId, int type, long winUnionId, long failUnionId, long oldOwnerUnion, HashSet<Integer> serverSet) {
        // The result proto is built once. Each target server gets its own wrapper, sent
        // asynchronously with 5 retries, and unknown or inactive ids are skipped.
        SLGProtos.NeutralInstance_GameComplete_CenterToGame build = SLGProtos.NeutralInstance_GameComplete_CenterToGame
                .newBuilder()
                .setTerritoryId(tId)
                .setType(type)
                .setWinUnionId(winUnionId)
                .setFailUnionId(failUnionId)
                .setOldOwnerUnionId(oldOwnerUnion)
                .build();
        serverSet.forEach(serverId -> {
            NeutralInstanceGameCompleteMessage_CenterToGame cm_c2g = new NeutralInstanceGameCompleteMessage_CenterToGame();
            cm_c2g.setNeutralInstance_GameComplete_CenterToGame(build);
            sendASyncMessage(cm_c2g, 5, serverId);
        });
    }

    /**
     * 发送赛季开启通知
     */
    public static void sendSeasonOpenMessage() {
        SLGManager_Center.SendData sendData = manager.getSendData();
        // The success set is cleared before sending, so ids from an earlier broadcast don't count.
        // The callbacks add each server that answered, after this method returns.
        sendData.clearSeasonOpen();

        SLGProtos.SeasonOpen_CenterToGame build = SLGProtos.SeasonOpen_CenterToGame.newBuilder().build();
        Map<Integer, Server> normalServers = manager.getNormalServers();
        // Every normal server is submitted to without an activity check. A failed send leaves its
        // id out of the success set.
        normalServers.values().forEach(server -> {
            SeasonOpenMessage_CenterToGame msg = new SeasonOpenMessage_CenterToGame();
            msg.setSeasonOpen_CenterToGame(build);
            sendASyncMessage(server, new SendAction() {
                @Override
                public void afterSend(boolean success) {
                  //单个服务器发送成功
                    if (success) {
                        SLGManager_Center.SendData sendData = manager.getSendData();
                        sendData.getSeasonOpenSendSuccess().add(server.getServerId());
                    }
                }
            }, msg, 5);
        });
    }

    /**
     * 发送赛季结束通知 （所有 gameServer）
     */
    public static void sendSeasonCloseMessage() {
        SLGManager_Center.SendData sendData = manager.getSendData();
        // Follows the same clear-then-collect pattern as sendSeasonOpenMessage, using the
        // season-close success set.
        sendData.clearSeasonClose();

        SLGProtos.SeasonClose_CenterToGame build = SLGProtos.SeasonClose_CenterToGame.newBuilder().build();
        Map<Integer, Server> normalServers = manager.getNormalServers();

        normalServers.values().forEach(server -> {
            SeasonCloseMessage_CenterToGame msg = new SeasonCloseMessage_CenterToGame();
            msg.setSeasonClose_CenterToGame(build);
            sendASyncMessage(server, new SendAction() {
                @Override
                public void afterSend(boolean success) {
                   // 单个服务器赛季结束 发送成功
                    if (success) {
                        SLGManager_Center.SendData sendData = manager.getSendData();
                        sendData.getSeasonCloseSuccess().add(server.getServerId());
                    }
                }
            }, msg, 5);
        });
    }


    /**
     * 发送赛季 结束  (单个 gameServer)
     * @param serverId
     */
    public static void sendSeasonCloseMessageByServerId(int serverId) {
        // Does not clear the success set. On success the id is added to whatever the last full
        // broadcast collected.
        SLGProtos.SeasonClose_CenterToGame build = SLGProtos.SeasonClose_CenterToGame.newBuilder().build();

        Map<Integer, Server> normalServers = manager.getNormalServers();
        // Unlike the broadcast, an unknown id is logged and skipped. Activity is not checked
        // before submitting, and only 3 retries are used instead of 5.
        if (!normalServers.containsKey(serverId)) {
            log.info("不存在的server serverId：{}", serverId);
            return;
        }
        Server server = normalServers.get(serverId);

        SeasonCloseMessage_CenterToGame msg = new SeasonCloseMessage_CenterToGame();
        msg.setSeasonClose_CenterToGame(build);
        sendASyncMessage(server, new SendAction() {
            @Override
            public void afterSend(boolean success) {
               // 单个服务器赛季结束 发送成功
                if (success) {
                    SLGManager_Center.SendData sendData = manager.getSendData();
                    sendData.getSeasonCloseSuccess().add(server.getServerId());
                }
            }
        }, msg, 3);
    }


    /**
     * 发送 单个 周期开启通知 （所有 gameServer）
     */
    public static void sendSingleOpenMessage() {
        SLGManager_Center.SendData sendData = manager.getSendData();
        // Resets the single-open success set so that only acknowledgements from this broadcast are
        // collected.
        sendData.clearSingleOpen();

        // 整子节点建立的  builder   本身不能直接 放在 消息 体里面
        SLGProtos.SingleOpen_CenterToGame.Builder builder = SLGProtos.SingleOpen_CenterToGame.newBuilder();

        // The end time is filled in only while event 1701 is open, taken as element 1 of instance
        // 10061's open times for today. Otherwise the proto field stays unset.
        boolean eventOpen = InstanceManager.getInstance().isEventOpen(1701, null, true);
        if (eventOpen) {
            InstanceConfig instanceConfig = ConfigDataManager.getInstance().getById(InstanceConfig.class, 10061);
            long endTime = InstanceManager.getInstance().getOpenTimeToday(instanceConfig)[1];
            builder.setEndTime(endTime);
        }
        // Season info is assembled exactly as in getSLGMapGraphMessage, so both messages report
        // the same round data.
        SLGData_Center data = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);

        SLGProtos.SLGSeasonInfo.Builder seasonInfoBuilder = SLGProtos.SLGSeasonInfo.newBuilder();

        seasonInfoBuilder
                .setSeasonOpenTime(manager.getSeasonOpenTime())
                .setSlgSingleRound(data.getSingleRounds())
                .setSlgSingleRoundType(data.getSingleState())
                .setSeasonCount(data.getSeasonCount());
        builder.setSeasonInfo(seasonInfoBuilder);
        // Built once before the loop; each server gets its own wrapper carrying the same proto.
        SLGProtos.SingleOpen_CenterToGame build = builder.build();

        Map<Integer, Server> normalServers = manager.getNormalServers();
        normalServers.values().forEach(server -> {
           SingleOpenMessage_CenterToGame msg = new SingleOpenMessage_CenterToGame();
            msg.setSingleOpen_CenterToGame(build);
            sendASyncMessage(server, new SendAction() {
                @Override
                public void afterSend(boolean success) {
                    //单个服务器赛季开启 发送成功
                    if (success) {
                        SLGManager_Center.SendData sendData = manager.getSendData();
                        sendData.getSingleOpenSuccess().add(server.getServerId());
                    }
                }
            }, msg, 5);
        });
    }

    /**
     * 发送 单个 周期结束通知（所有GameServer）
     */
    public static void sendSingleCloseMessage() {
        SLGManager_Center.SendData sendData = manager.getSendData();
        // Resets the single-close success set before the callbacks start adding ids.
        sendData.clearSingleClose();

        SLGProtos.SingleClose_CenterToGame build = SLGProtos.SingleClose_CenterToGame.newBuilder().build();

        Map<Integer, Server> normalServers = manager.getNormalServers();
        normalServers.values().forEach(server -> {
           SingleCloseMessage_CenterToGame msg = new SingleCloseMessage_CenterToGame();
            msg.setSingleClose_CenterToGame(build);
            sendASyncMessage(server, new SendAction() {
                @Override
                public void afterSend(boolean success) {
                    //单个服务器赛季关闭 发送成功
                    if (success) {
                        SLGManager_Center.SendData sendData = manager.getSendData();
                        sendData.getSingleCloseSuccess().add(server.getServerId());
                    }
                }
            }, msg, 5);
        });
    }



    /**
     * 得是开放的
     * @return
     */
    public static boolean checkAreaOpenTime(Territory territory) {
        // Returns false when the system data is missing; the outer ring is open from the start.
        SLGData_Center systemData = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);
        if (systemData == null) {
            log.info("系统数据为null");
            return false;
        }
        //领土所在区域
        int area = territory.getArea();
        // 外圈是 自由占领
        if (area == SLGConstant.SLG_AREA.OUTER.areaType) {
            return true;
        }
        //其他圈
        int effect = 0;
        // 杂项 1137  中间圈、内圈 的开放周期
        int[] effects = RoleManager.getSundryConfigEffects(1137);
        //配置 长度 不为  2 异常
        if (effects == null || effects.length != 2) {
            // Sundry 1137 must hold exactly two round numbers: index 0 opens the middle ring and
            // index 1 every other non-outer ring. Any other shape keeps those rings closed.
            log.info("杂项表 null 或是length!=2 {}", 1137);
            return false;
        }

        if (area ==  SLGConstant.SLG_AREA.MIDDLE.areaType ) {
            effect = effects[0];
        } else {
            effect = effects[1];
        }
        // 都  大于0
        if (effect == 0) {
            // A configured 0 keeps the ring closed.
            log.info("区域划分错误");
            return false;
        }

        // 当前 周期 数
        int singleRounds = systemData.getSingleRounds();
        // 上个周期 状态
        int singleState = systemData.getSingleState();

        //对应的 周期 未到，或对应周期尚未结束
        if (singleRounds < effect || singleRounds == effect && singleState != SLGConstant.SINGLE_STATE.end.state) {
            // Reached while the ring's round has not ended. With effect 3: round 2 is closed,
            // round 3 while running is closed, round 3 in the end state is open, and round 4
            // onward is open.
            log.error("当前区域还未开启");
            return false;
        }
        return true;
    }

    /**
     * 发送 赛季 奖励marker（所有 gameServer）
     */
    public static void sendSingleRewards() {
        // Sends a bare reward message with no payload. No success is recorded, and inactive
        // servers are skipped.
        Map<Integer, Server> normalServers = manager.getNormalServers();
        normalServers.values().forEach(server -> {
            boolean canSend = server != null && server.isActive();
            if (!canSend) {
                return;
            }
            SingleRewardMessage_CenterToGame msg = new SingleRewardMessage_CenterToGame();
            server.submitMessageAsync(msg, 5);
        });
    }

    
    /**
     * 军团名字 改变 更改 SLG排行榜
     * @param serverId
     * @param targetUnionId
     * @param sourceName
     * @param targetName
     */
    public static void updateSLGPersonalRank(int serverId, long targetUnionId, String sourceName, String targetName) {
        // Both SQL strings come from SLGConstant. The select only decides whether the update runs,
        // and the update's arguments go in the order new name, new union id, old name, server id,
        // which must match UNION_CHANGE's placeholders.
        String selectRoleByUnionNameAndServerId = SLGConstant.SLG_COMBINE_UNION_SQL.SELECT_ROLE_LIST.sql;
        // 得到 serverId 服中 个人排行榜 的列表
        List<SLGProtos.SLGPersonalRank.Builder> roleList = JdbcUtil.queryList(selectRoleByUnionNameAndServerId, new SLGPersonalRowMapper(), sourceName, serverId);

        if (roleList.size() > 0) {
            // 修改 所有 个人 排行榜 的 合并前 军团名字
            String sql = SLGConstant.SLG_COMBINE_UNION_SQL.UNION_CHANGE.sql;
            int update = JdbcUtil.update(sql, targetName, targetUnionId, sourceName, serverId);
            // Only the affected-row count is logged; nothing is returned to the caller.
            log.info("update:{}", update);
        }
    }

    /**
     * 取得  "赛季"  开启系统时间
     * @return
     */
    public static Long getSLGSeasonOpenTime() {
        SLGData_Center systemData = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);
        if (systemData == null) {
            throw new RpgException("势力战 时间计算出了问题");
        }
        //上次 赛季 关闭时间
        long lastSeasonCloseTime = systemData.getLastSeasonCloseTime();
        // 如果 系统 从未开启过
        if (lastSeasonCloseTime == 0) {
            // First run: the close time is seeded from sundry 1134 entry 0, given in seconds and
            // turned into milliseconds here. It is written back to the system data so later calls
            // use it.
            long sundryLastSeasonCloseTime = getSeasonTimeInfo(0)*1000L;
            // 设置 赛季 关闭时间
            systemData.setLastSeasonCloseTime(sundryLastSeasonCloseTime);
            lastSeasonCloseTime = systemData.getLastSeasonCloseTime();
        }

        //上次 赛季时间
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance uses the JVM's default time zone, so the weekday found here depends
        // on the server's zone.
        calendar.setTimeInMillis( lastSeasonCloseTime);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        //星期三 关闭 加两天 变星期五 开启
        if (weekDay == Calendar.WEDNESDAY) {
            long openTime = lastSeasonCloseTime + 172800000L;
            log.info("getSLGSeasonCloseTime openTime:{}", openTime);
            return openTime;
        } else if (weekDay == Calendar.SATURDAY) { // 星期六 关闭 加 三天 变 星期二开启
            long openTime = lastSeasonCloseTime + 259200000L;
            log.info("getSLGSeasonCloseTime openTime:{}", openTime);
            return openTime;
        }
        // Any other weekday of the last close throws. This also stops computeSLGSeasonTime before
        // it records a computation.
        throw new RpgException("势力战 时间计算出了问题");
    }

    /**
     * 获得赛季关闭时间
     * @return
     */
    public static Long getSLGSeasonCloseTime() {
        SLGData_Center systemData = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);
        if (systemData == null) {
            throw new RpgException("势力战 时间计算出了问题");
        }
        int singleRounds = systemData.getSingleRounds();
        int singleState = systemData.getSingleState();

        // Entry 1 of sundry 1134 is the number of rounds in a season.
        int seasonTimeInfo = getSeasonTimeInfo(1);
        // 达到赛季配置的周期数 && 周期 最后阶段完成状态
        if (singleRounds >= seasonTimeInfo && singleState == SLGConstant.SINGLE_STATE.end.state) {
            //上次 周期的 完成 时间
            long recordSingleTime = systemData.getRecordSingleTime();
            // 次日 的 凌晨
            long seasonCloseTime = TimeUtil.getZeroClockTime(recordSingleTime) + 86400000L;
            // The close time is the midnight following the day the last round was recorded.
            log.info("getSLGSeasonCloseTime seasonCloseTime:{}", seasonCloseTime);

            return seasonCloseTime;
        }
        //默认 无限延时 手动关闭
        log.info("getSLGSeasonCloseTime seasonCloseTime:{}", 32503651200000L);
        // Until the season's last round ends, this fixed constant stands as the close time.
        return 32503651200000L;
    }

    /**
     * 得到赛季
     * @param index
     * @return
     */
    public static int getSeasonTimeInfo(int index) {
        // A config that is not exactly two entries long falls back to the built-in pair, whose
        // entry 0 is in seconds and entry 1 is the round count.
        int[] effects = RoleManager.getSundryConfigEffects(1134);
        if (effects.length != 2) {
           effects = new int[] { 1285776000, 10};
        }
        return effects[index];
    }

    /**
     * 计算 势力站 赛季 开始 、 结束时间
     * @return 计算完成 返回 true  否则照旧
     */
    public static boolean computeSLGSeasonTime() {
        long lastComputeSeasonTime = manager.getLastComputeSeasonTime();
        // Work is skipped when the last computation happened today, so open and close times are
        // refreshed at most once per day.
        boolean today = TimeUtil.isToday(lastComputeSeasonTime);
        //当前 时间 已计算 过
        if (today) {
            return false;
        }
        // The open time is computed first because it may seed lastSeasonCloseTime on a first run.
        // If either call throws, the timestamp below stays unchanged and the next call tries
        // again.
        Long slgSeasonOpenTime = SLGUtil.getSLGSeasonOpenTime();
        Long slgSeasonCloseTime = SLGUtil.getSLGSeasonCloseTime();
        //赛季 开启时间
        manager.setSeasonOpenTime(slgSeasonOpenTime);
        //赛季 关闭时间
        manager.setSeasonCloseTime(slgSeasonCloseTime);
        //上次计算时间
        manager.setLastComputeSeasonTime(System.currentTimeMillis());
        log.info("势力战 当前开始时间 结束时间 slgSeasonTime:[openTime:{}  closeTime:{}]", slgSeasonOpenTime, slgSeasonCloseTime);
        return true;
    }



}
