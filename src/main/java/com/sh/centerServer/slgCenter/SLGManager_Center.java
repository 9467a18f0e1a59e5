/*
 * Runs the center side of the territory war: game servers register and submit unions, createSLGMap
 * lays out a square grid of territories and gives each union a random outer-area city, and
 * attackTerritory routes each attack to a fight server from SLGUtil.getOptimalServer. The fight
 * server's completion message then moves ownership, switches unions between normal and stray, adds
 * scores to the rank tables and pushes changed tiles to game servers. Persistent state sits in the
 * SLGData_Center system data, marked dirty through CacheManager.update. fightData and the two
 * attack-count maps live only in memory: an attack fills them and the matching completion drains
 * them.
 */
package com.sh.centerServer.slgCenter;

import com.google.common.collect.HashMultimap;
import com.sh.centerServer.CenterServer;
import com.sh.centerServer.center.CenterMatchTask;
import com.sh.centerServer.center.Server;
import com.sh.centerServer.http.HttpServer;
import com.sh.communication.util.AttributeUtil;
import com.sh.game.cache.CacheManager;
import com.sh.game.entity.rowmapper.SLGPersonalRowMapper;
import com.sh.game.entity.system.SLGData_Center;
import com.sh.game.entity.system.SystemDataManager;
import com.sh.game.proto.CrossServer3v3Protos;
import com.sh.game.proto.RankProtos;
import com.sh.game.proto.SLGProtos;
import com.sh.game.system.RpgException;
import com.sh.game.system.player.RoleManager;
import com.sh.game.system.slg.SLGConstant;
import com.sh.game.system.slg.SLGPoint;
import com.sh.game.system.slg.SLGUnionData;
import com.sh.game.system.slg.Territory;
import com.sh.game.system.slg.message.AttackTerritoryMessage_CenterToGame;
import com.sh.game.system.slg.message.CreateFightInstanceMessage_CenterToFight;
import com.sh.game.system.slg.message.ReqAbandonMessage_CenterToGame;
import com.sh.game.util.JdbcUtil;
import com.sh.game.util.ScheduleUtil;
import com.sh.game.util.SendAction;
import com.sh.game.util.Utils;
import com.sh.game.world.ServerOption;
import com.sh.game.world.SessionAttributeKey;

import io.netty.channel.Channel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton reached through getInstance(). Its in-memory maps are shared by the handlers below,
 * and only attackTerritory is synchronized.
 */
public class SLGManager_Center {
    private static final Logger log = LoggerFactory.getLogger(SLGManager_Center.class);

    /**
     * Eagerly built single instance. The private constructor keeps every caller on this object, so
     * every handler sees the same fightData and attack maps.
     */
    private static final SLGManager_Center INSTANCE = new SLGManager_Center();

    /**
     * Shared task object handed to the CenterMatchTask that init schedules. The same TASK instance
     * is reused for every scheduled run.
     */
    private static final SLGTask TASK = new SLGTask();

    //=================不用保存数据库的==============================

    //上次计算赛季的时间
    private long lastComputeSeasonTime = 0;
    //配置里面开启时间
    private long seasonOpenTime = 0;
    //配置里面 关闭时间
    private long seasonCloseTime = 0;

    //活动服务器信息
    private Map<Integer, Server> mapServers = new ConcurrentHashMap<>();
    //普通服信息
    private Map<Integer, Server> normalServers = new ConcurrentHashMap<>();
    //SLG系统更新时间
    private long SLGTaskUpdateTime;
    //主城或者军团 进攻次数
    //key:unionId value:territoryId
    public Map<Long, List<Long>> unionAttackCount = new ConcurrentHashMap<>();
    //被军团进攻次数
    //key:territoryId value:unionId
    public Map<Long, List<Long>> territoryAttackCount = new ConcurrentHashMap<>();
    //不参与保存 战斗服服务器和地块id
    private Map<Long, Server> fightData = new ConcurrentHashMap<>();

    //已接收的军团信息 key:serverId value:unionId
    private HashMultimap<Integer, Long> unionReceiveData = HashMultimap.create();
    //中心服给游戏服发送成功情况
    private SendData sendData = new SendData();
    //赛季排行榜数据
    private SLGProtos.SLGRankInfo_CenterToGame.Builder slgRankInfoCenterToGame;

    /**
     * Lazily created by its getter on first access. A setter can replace it, after which the
     * getter returns the new map.
     */
    private Map<Integer, ArrayList<SLGProtos.SLGRankUnionInfo>> extraUnionInfoAllAreaShowMap;

    /**
     * These three area maps follow the same lazy pattern as the all-area map above: the getter
     * creates an empty HashMap when the field is still null.
     */
    private Map<Integer, ArrayList<SLGProtos.SLGRankUnionInfo>> extraUnionInfoOuterAreaShowMap;
    private Map<Integer, ArrayList<SLGProtos.SLGRankUnionInfo>> extraUnionInfoMiddleAreaShowMap;
    private Map<Integer, ArrayList<SLGProtos.SLGRankUnionInfo>> extraUnionInfoInnerAreaShowMap;

    /**
     * Personal-rank counterpart of the area maps, also created on first getter call.
     */
    private Map<Integer, ArrayList<SLGProtos.SLGRankPersonalInfo>> extraPersonalInfoShowMap;

    private SLGManager_Center() {
    }

    public static SLGManager_Center getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the rank builder on first use and then hands back that same builder. Callers mutate
     * it in place, and setSlgRankInfoCenterToGame swaps it out.
     */
    public SLGProtos.SLGRankInfo_CenterToGame.Builder getSlgRankInfoCenterToGame() {
        if (slgRankInfoCenterToGame == null) {
            slgRankInfoCenterToGame = SLGProtos.SLGRankInfo_CenterToGame.newBuilder();
        }
        return slgRankInfoCenterToGame;
    }

    /**
     * Lazy creation means a caller that never sets the map still gets an empty, non-null map it
     * can fill.
     */
    public Map<Integer, ArrayList<SLGProtos.SLGRankUnionInfo>> getExtraUnionInfoAllAreaShowMap() {
        if (extraUnionInfoAllAreaShowMap == null) {
            extraUnionInfoAllAreaShowMap = new HashMap<>();
        }
        return extraUnionInfoAllAreaShowMap;
    }

    public Map<Integer, ArrayList<SLGProtos.SLGRankUnionInfo>> getExtraUnionInfoOuterAreaShowMap() {
        if (extraUnionInfoOuterAreaShowMap == null) {
            extraUnionInfoOuterAreaShowMap = new HashMap<>();
        }
        return extraUnionInfoOuterAreaShowMap;
    }

    public Map<Integer, ArrayList<SLGProtos.SLGRankUnionInfo>> getExtraUnionInfoMiddleAreaShowMap() {
        if (extraUnionInfoMiddleAreaShowMap == null) {
            extraUnionInfoMiddleAreaShowMap = new HashMap<>();
        }
        return extraUnionInfoMiddleAreaShowMap;
    }

    public Map<Integer, ArrayList<SLGProtos.SLGRankUnionInfo>> getExtraUnionInfoInnerAreaShowMap() {
        if (extraUnionInfoInnerAreaShowMap == null) {
            extraUnionInfoInnerAreaShowMap = new HashMap<>();
        }
        return extraUnionInfoInnerAreaShowMap;
    }

    public Map<Integer, ArrayList<SLGProtos.SLGRankPersonalInfo>> getExtraPersonalInfoShowMap() {
        if (extraPersonalInfoShowMap == null) {
            extraPersonalInfoShowMap = new HashMap<>();
        }
        return extraPersonalInfoShowMap;
    }

    /**
     * 赛季开始 中心服清理数据
     */
    public void clearAfterSeasonOpen() {
        // Goes through getInstance() instead of the field, which reaches the same object because
        // the class is a singleton. HashMultimap.size() counts server/union pairs, so the first
        // log shows how many union entries were dropped.
        HashMultimap<Integer, Long> unionReceiveData = SLGManager_Center.getInstance().getUnionReceiveData();
        log.info("赛季开始清理军团抓取校验数据 共抓取了{}个主服", unionReceiveData.size());
        unionReceiveData.clear();
        log.info("赛季开始清理完成,{}", unionReceiveData.size());
    }

    /**
     * 中心服启动时候 初始化数据
     *
     * @param option
     */
    public void init(ServerOption option) {

        //加载中心服相关数据
        SLGData_Center slgDataCenter = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);
        // Startup cannot continue without the center data: every later handler reads territories
        // and unions from it, so a missing record aborts init.
        if (slgDataCenter == null) {
            throw new RpgException("数据为空");
        }

        //中心匹配任务
        ScheduleUtil.EVENT_DISPATCHER_EXECUTOR.scheduleAtFixedRate(new CenterMatchTask(CenterServer.driver, TASK), 20000, 5000, TimeUnit.MILLISECONDS);

        // The scheduled match task above runs first after 20 seconds and then every 5 seconds, so
        // the HTTP server and the ownership rebuild below finish before it fires.
        HttpServer.start(option.getSpringConfigFile());

        // Rebuilds each union's occupied-territory list from the territory side, which stores the
        // owning union id. Example: territory 12 with belongUnionId 7 adds 12 to union 7's list.
        Map<Long, Territory> territories = slgDataCenter.getTerritories();
        Map<Long, SLGUnionData> unionData = slgDataCenter.getUnionData();
        if (!territories.isEmpty()) {
            //同步军团
            Iterator<Map.Entry<Long, Territory>> iterator = territories.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, Territory> next = iterator.next();
                //地块数据
                Territory territory = next.getValue();
                long belongUnionId = territory.getBelongUnionId();
                // A belongUnionId of 0 marks an unowned territory, so it is skipped.
                if (territory.getBelongUnionId() != 0) {
                    SLGUnionData slgUnionData = unionData.get(belongUnionId);
                    // An owner id with no union record is logged and skipped, leaving that
                    // territory out of every union's list.
                    if (slgUnionData == null) {
                        log.error("势力战 领土有归属 归属的军团不存在 serverId:{}  unionId:{}", territory.getServerId(), territory.getBelongUnionId());
                        continue;
                    }
                    slgUnionData.getCurOccupyTerritories().add(territory.getId());
                }
            }
        }

        //计算赛季时间
        SLGUtil.computeSLGSeasonTime();
        // Season times are computed before the rank data is built, and the two timestamp logs
        // bracket the rank build to show how long it took.
        log.info("构建排行榜数据开始：{}", System.currentTimeMillis());
        //构建排行榜数据
        SLGRankUtil.buildSLGRankInfo();
        log.info("构建排行榜数据结束：{}", System.currentTimeMillis());

        log.info("势力战中心服启动成功");
    }
    //end 中心服启动时候 初始化数据

    public void beforeShutdown() {
        // Flushes cached data to storage so changes marked through CacheManager.update are not
        // lost on shutdown.
        log.info("关闭势力战中心服");
        CacheManager.getInstance().store();
    }

    //中心服 注册游戏服
    public void registerServer(CrossServer3v3Protos.RegisterServerRequest request, Channel registerChannel) {
        // All four fields are read once into finals. They feed the type check, the map choice and
        // the server record below.
        final int registerServerType = request.getServerType();
        final int registerServerId = request.getServerId();
        final String registerDomain = request.getDomain();
        final int registerPort = request.getPort();

        // Only types 1 and 2 are accepted; any other value, including 0, throws before any state
        // changes.
        if (registerServerType != 2 && registerServerType != 1) {
            throw new RpgException("数据错误,注册的registerServerType=" + registerServerType);
        }
        //活动服、普通服。0竞技服，1普通服，2活动服
        final Map<Integer, Server> map = registerServerType == 2 ? mapServers : normalServers;

        // Reuses the record when the same id registers again, so reconnects add another channel to
        // the existing Server and overwrite domain and port, not replace the object.
        Server server = map.get(registerServerId);
        if (server == null) {
            server = new Server(registerServerId, registerServerType, registerDomain, registerPort);
            map.put(registerServerId, server);
        }
        server.getChannels().add(registerChannel);
        server.setDomain(registerDomain);
        server.setPort(registerPort);
        // Tags the channel with the server id so later traffic on it can be mapped back to this
        // server.
        AttributeUtil.set(registerChannel, SessionAttributeKey.SERVERID, registerServerId);

        log.info("SLGCenter ServerId {} registered, serverType={}, host:port={}:{} channel={} remoteHost={}",
                registerServerId, registerServerType, registerDomain, registerPort, registerChannel, SLGUtil.getIp(registerChannel));
    }
    //end 中心服 注册游戏服

    /**
     * 生成地图
     */
    public void createSLGMap() {
        // Map generation runs at most once: an existing territory map makes the call log and
        // return without touching it.
        SLGData_Center data = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);

        boolean needCreate = data.getTerritories().isEmpty();

        // Grid sizing example: 10 registered servers with times 4 need 40 cells; ceil(sqrt 40) is
        // 7, odd so it becomes 8, giving an 8x8 map. With 2 servers and times 4, 8 cells give side
        // 3, rounded to 4, then raised to the 6 minimum.
        if (!needCreate) {
            log.error("势力战地图已生成过不再重复生成");
            return;
        }

        //正常服数量
        int normalServerCount = data.getServerIdSet().size();
        //倍数
        int times = RoleManager.getSundryConfigEffect(1144, 0, 4);
        //格子数
        int needCellCount = normalServerCount * times;
        //正方形最小边长
        int sideLength = (int) Math.ceil(Math.sqrt(needCellCount));
        //边长取偶数
        sideLength = sideLength % 2 == 0 ? sideLength : sideLength + 1;

        // The logged sideLength is the value before the 6x6 floor is applied.
        log.info("normalServerCount:{} times:{} sideLength:{}", normalServerCount, times, sideLength);

        //最小为 6*6
        sideLength = sideLength < 6 ? 6 : sideLength;

        // createTerritory fills data with the grid, resources and starting cities; only after that
        // is the data marked dirty for storage.
        createTerritory(sideLength);

        CacheManager.getInstance().update(data.getId());


    }//end 生成地图

    /**
     * @param sideLength 边长
     */
    private void createTerritory(int sideLength) {
        // Builds every cell of a sideLength x sideLength grid. It stores both an id-to-territory
        // map and a coordinate-to-id map, then seeds resources and assigns one outer-area city per
        // registered union.
        log.info("势力战 sideLength：{}", sideLength);
        //中点坐标x y
        int centerPointX = sideLength / 2;
        int centerPointY = sideLength / 2;
        SLGData_Center data = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);
        //生成区域
        HashMap<Integer, Set<SLGPoint>> area = SLGUtil.createArea(centerPointX, centerPointY);
        // The area layout is stored before the loop because SLGUtil.getAreaKey classifies each
        // cell against it.
        data.setArea(area);

        // Both maps are built locally and installed on data only after the whole grid is created,
        // so a throw mid-loop leaves the earlier territory map in place.
        Map<Long /*territoryId*/, Territory> territories = new HashMap<>();
        //(x,y)--->territoryId  -- 根据x,y坐标能定位出territoryId
        Map<Long /*x y*/, Long /*territoryId*/> mapping = new HashMap<>();

        //三级的领土 里面随机生成城
        ArrayList<Territory> grade3Area = new ArrayList<>();

        // Visits x then y, so an 8x8 grid creates 64 territories. Each starts in state CAN_ATTACK
        // with map 501101.
        for (int x = 0; x < sideLength; x++) {
            for (int y = 0; y < sideLength; y++) {
                //足部 内部 外部 area
                int areaKey = SLGUtil.getAreaKey(x, y);
                // A non-positive area key means a cell fell outside every area; generation aborts
                // with an exception instead of creating an unclassified territory.
                boolean keyError = areaKey <= 0;
                if (keyError) {
                    log.error("势力战 createTerritory 数据错误 ({},{})", x, y);
                    throw new RpgException("createTerritory 数据错误");
                }

                //领土初始化
                Territory territory = new Territory();
                territory.initUnionTerritory(areaKey, 501101, SLGConstant.TERRITORY_STATE.CAN_ATTACK.state, x, y);
                long territoryId = territory.getId();
                //id --领土
                territories.put(territoryId, territory);
                //x,y --id
                long mappingKey = SLGUtil.getTerritoryKey(x, y);
                // SLGUtil.getTerritoryKey packs x and y into one long so a coordinate lookup needs
                // a single map get.
                mapping.put(mappingKey, territoryId);
                // Only outer-area cells go into the candidate list for starting cities.
                boolean isGrade3Area = areaKey == SLGConstant.SLG_AREA.OUTER.areaType;
                if (isGrade3Area) {
                    grade3Area.add(territory);
                }
            }
        }
        // The new maps replace whatever was on data, and maxX/maxY are set before randomResources,
        // which sizes its quotas from them.
        data.setTerritories(territories);
        data.setTerritories_Mapping(mapping);

        data.setMaxX(sideLength);
        data.setMaxY(sideLength);

        // Resources are rolled before cities are assigned, so a starting city keeps the resource
        // its cell drew.
        randomResources();
        //========= 中心服 把军团 均分到3级地图区域
        //key:unionId value:serverId
        NavigableMap<Long, Integer> unionIds = new TreeMap<>();
        //领土信息 得到已报名军团信息
        Map<Long, SLGUnionData> unionDataMap = data.getUnionData();
        // A TreeMap keyed by union id orders the unions ascending, so pollFirstEntry below hands
        // out cities from the smallest union id upward.
        if (!unionDataMap.isEmpty()) {
            unionDataMap.values().forEach(slgUnionData -> {
                unionIds.put(slgUnionData.getUnionId(), slgUnionData.getServerId());
            });
        }
        //军团数量
        int unionCount = unionIds.size();
        //抽取3级领土
        List<Territory> randCityTerritories = Utils.randomChooseN(grade3Area, unionCount);
        //把主城随机领土 给军团
        randCityTerritories.forEach(territory -> {
            //按军团id顺序分配领土
            Map.Entry<Long, Integer> unionData = unionIds.pollFirstEntry();
            // Each chosen territory consumes one union. randomChooseN was asked for exactly
            // unionCount territories, so the polls line up with the unions.
            Integer serverId = unionData.getValue();
            Long unionId = unionData.getKey();
            // The union record comes from data again, not from the TreeMap, because the TreeMap
            // holds only id and server id.
            SLGUnionData slgUnionData = data.getUnionData().get(unionId);

            // Turns the outer cell into a city owned by the union, using map 10061 in place of the
            // default map set during initialisation.
            territory.distributeTerritory(SLGConstant.TERRITORY_TYPE.TerritoryType_City.type, 10061,
                    serverId, slgUnionData.getUnionId(), slgUnionData.getUnionName());
            //军团领土
            slgUnionData.getCurOccupyTerritories().add(territory.getId());

            //军团状态
            slgUnionData.setUnionStatus(SLGConstant.UNION_STATE.NORMAL.unionState);

            // 基础排行榜 数据插入数据库
            SLGProtos.SLGUnionRank.Builder builder = SLGUtil.selectSLGRankByUnionId(unionId);
            // A union that already has a rank row means the map is being seeded over existing rank
            // data, so generation throws instead of inserting a second row.
            boolean hasData = builder != null;
            if (hasData) {
                throw new RpgException("createTerritory 数据错误");
            }

            //插入 领土军团
            SLGUtil.computeAreaMaxLevel(unionId);
            // The area level and influence are computed after the city is added to the union's
            // list, so the inserted rank row reflects the starting city.
            int influenceValue = SLGUtil.computeInfluenceValue(unionId);
            SLGUtil.insertSLGRank(unionId, slgUnionData.getUnionName(), slgUnionData.getServerId(), slgUnionData.getAreaMaxLevel(),
                    slgUnionData.getCurOccupyTerritories().size(), slgUnionData.getNbValue(), influenceValue);
        });

        //end  ========= 中心服 把军团 均分到3级地图区域
    }

    /**
     * Assigns a resource type and level to every territory. Each configured percentage takes its
     * share of the grid in turn, and all leftover cells fall into the type after the last
     * configured one.
     */
    public void randomResources() {
        SLGData_Center data = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);
        // Without center data or with fewer than three configured percentages nothing is rolled,
        // and territories keep the resource state from initialisation.
        if (data == null) {
            return;
        }
        //1.数组 资源概率
        int effects[] = RoleManager.getSundryConfigEffects(1145);
        if (effects.length < 3) {
            return;
        }
        // Copies the territories into a working list; chosen cells are removed from it so no
        // territory gets two resource types.
        Collection<Territory> territoriesList = data.getTerritories().values();
        ArrayList<Territory> list = new ArrayList<>(territoriesList);
        // resourceType advances once per loop pass alongside i, so effects[resourceType] reads the
        // same entry as effects[i].
        int resourceType = 0;
        //2.概率读取
        for (int i = 0; i < effects.length; i++) {
            // Quota is the percentage of total cells, with integer division. Example: 20 on an 8x8
            // grid gives 20*64/100 = 12 territories.
            int chance = effects[resourceType] * data.getMaxX() * data.getMaxY() / 100;
            log.info("势力战 resourceType{} chance:{}", resourceType, chance);
            List<Territory> territoryList = Utils.randomChooseN(list, chance);
            for (Territory territory : territoryList) {
                int area = territory.getArea();
                int level = randomLevel(area);
                //3.生成资源
                territory.initResource(resourceType, level);
                // Removing the chosen territory shrinks the pool for the next type, so later
                // percentages draw only from cells still unassigned.
                list.remove(territory);
                log.info("area:{} level:{}", area, level);
            }
            resourceType++;
        }

        // After the loop resourceType equals effects.length. Example: with 3 percentages, every
        // cell left over gets type 3.
        log.info("资源概率随机 剩余区域 势力战 resourceType{} count:{}", resourceType, list.size());
        for (Territory territory : list) {
            int area = territory.getArea();
            int level = randomLevel(area);
            //3.生成资源
            territory.initResource(resourceType, level);
            log.info("area:{} level:{}", area, level);
        }

    }

    public int randomLevel(int area) {
        // Maps the area ring to a level: inner gives HIGH, middle GENERAL, outer LOW, and any
        // other area value also falls back to LOW.
        if (area == SLGConstant.SLG_AREA.INNER.areaType) {
            return SLGConstant.TERRITORY_LEVEL.HIGH.level;
        } else if (area == SLGConstant.SLG_AREA.MIDDLE.areaType) {
            return SLGConstant.TERRITORY_LEVEL.GENERAL.level;
        } else if (area == SLGConstant.SLG_AREA.OUTER.areaType) {
            return SLGConstant.TERRITORY_LEVEL.LOW.level;
        } else {
            return SLGConstant.TERRITORY_LEVEL.LOW.level;
        }
    }

    public void receiveUnion(int serverId, int serverOpenDay, List<SLGProtos.UnionToCenter_GameToCenter> unionsDataList) {
        // Adding the server id here is what createSLGMap later counts to size the grid, so unions
        // must be received before the map is generated.
        SLGData_Center data = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);
        Map<Long, SLGUnionData> unionData = data.getUnionData();
        //服务器ID
        data.getServerIdSet().add(serverId);

        // Each union is upserted: a new record is created and stored, an existing one has server,
        // open day, name and nb value overwritten. Territories and status are left untouched.
        for (SLGProtos.UnionToCenter_GameToCenter singleUnion : unionsDataList) {
            long unionId = singleUnion.getUnionId();
            String unionName = singleUnion.getUnionName();
            int unionLevel = singleUnion.getUnionLevel();
            SLGUnionData slgUnionData=unionData.get(unionId);
            // On first sight the record is logged with its level, but the level itself is not
            // stored on the union.
            boolean create = slgUnionData == null;
            if(create){
                slgUnionData = new SLGUnionData();
                slgUnionData.setServerId(serverId);
                slgUnionData.setServerOpenDay(serverOpenDay);
                slgUnionData.setUnionId(unionId);
                slgUnionData.setUnionName(unionName);
                slgUnionData.setNbValue(singleUnion.getNbValue());
                unionData.put(unionId,slgUnionData);
                log.info("serverOpenDay:{} unionId:{} name:{} level:{}",serverOpenDay,unionId,unionName,unionLevel);
            }else{
                slgUnionData.setServerId(serverId);
                slgUnionData.setServerOpenDay(serverOpenDay);
                slgUnionData.setUnionId(unionId);
                slgUnionData.setUnionName(unionName);
                slgUnionData.setNbValue(singleUnion.getNbValue());
            }

            //同步送来的数据
            unionReceiveData.put(serverId, unionId);
        }

        log.info("接受帮会信息  serverId:{} count:{}", serverId, unionsDataList.size());

        // Marks the center data dirty once after the whole batch, not per union.
        CacheManager.getInstance().update(data.getId());
    }

    /**
     * 进攻领土
     *
     * @param attackUnionId        进攻军团ID
     * @param beAttackedTerritoryId 进攻领地ID
     * @param gameChannel          推送给 进攻方gamechannel
     */
    public synchronized void attackTerritory(Channel gameChannel, long attackUnionId, long attackRoleId, long beAttackedTerritoryId) {

        // Synchronized so two attack requests cannot both see a territory as free in fightData and
        // pick separate fight servers for it.
        SLGData_Center data = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);

        if (data == null) {
            log.error("势力战 系统数据为 SLGData_Center null");
            return;
        }

        // One reply builder is prepared up front and reused by every refusal branch. Each refusal
        // sets a message, writes it to the requesting game channel and returns.
        AttackTerritoryMessage_CenterToGame msg = new AttackTerritoryMessage_CenterToGame();
        SLGProtos.AttackTerritory_CenterToGame.Builder builder = SLGProtos.AttackTerritory_CenterToGame.newBuilder()
                .setAttackRoleId(attackRoleId)
                .setAttackUnionId(attackUnionId)
                .setBeAttackedTerritoryId(beAttackedTerritoryId);

        // Two gates: the season must be open, and the single round inside it must be open; either
        // closed means no fight is arranged.
        if (!data.isSeasonOpen()) {
            builder.setMsg("势力战 赛季未开启");
            msg.setAttackTerritory_CenterToGame(builder.build());
            gameChannel.writeAndFlush(msg);
            log.error("势力战 赛季没有开始,游戏服发送了进攻请求");
            return;
        }
        if (!data.isSingleOpen()) {
            builder.setMsg("势力战 活动未开启");
            msg.setAttackTerritory_CenterToGame(builder.build());
            gameChannel.writeAndFlush(msg);
            log.error("势力战 赛季没有开始,游戏服发送了进攻请求");
            return;
        }

        //获得军团数据
        SLGUnionData attackUnion = data.getUnionData().get(attackUnionId);

        // Only unions registered through receiveUnion or a merge can attack; unknown union ids are
        // refused.
        if (attackUnion == null) {
            builder.setMsg("您的军团不能发起进攻");
            msg.setAttackTerritory_CenterToGame(builder.build());
            //中心服进攻消息
            gameChannel.writeAndFlush(msg);
            log.error("势力战 没有注册的军团发起进攻");
            return;
        }

        //领土数据
        Territory beAttackTerritory = data.getTerritories().get(beAttackedTerritoryId);

        // An id outside the generated grid is refused before the attack rules run.
        boolean hasNotTerritory = beAttackTerritory == null;
        if (hasNotTerritory) {
            builder.setMsg("不存在的领土");
            msg.setAttackTerritory_CenterToGame(builder.build());
            gameChannel.writeAndFlush(msg);
            log.error("势力战 选择进攻的领土不存在 领土id:{}", beAttackedTerritoryId);
            return;
        }

        // SLGUtil.canAttackTerritory decides the rule outcome; any result other than OK is sent
        // back with that enum's message.
        SLGConstant.TerritoryCanBeAttack canBeAttackStatus = SLGUtil.canAttackTerritory(data, beAttackTerritory, attackUnion);
        boolean canAttack = canBeAttackStatus == SLGConstant.TerritoryCanBeAttack.OK;

        if (!canAttack) {
            builder.setMsg(canBeAttackStatus.msg);
            msg.setAttackTerritory_CenterToGame(builder.build());
            gameChannel.writeAndFlush(msg);
            return;
        }

        Server server = null;
        // A territory already held in fightData reuses its fight server and adds no load. Only a
        // freshly chosen server gets +1 and enters fightData at once, so a second attack before the
        // reply reuses it. The matching -1 happens when a game-complete message removes the
        // territory from fightData, or when the send fails.
        boolean alreadyServer = fightData.containsKey(beAttackedTerritoryId);
        if (alreadyServer) { //该领地已被对战服占用
            server = fightData.get(beAttackedTerritoryId);
        } else {//领地未被服务占用
            server = SLGUtil.getOptimalServer();

            if (server != null) {
                server.updateLoadValue(1);
            }
        }
        // Load is added before this check when a server was picked, and the throw leaves fightData
        // without this territory.
        if (server == null || !server.isActive()) {
            throw new RpgException("势力战 无可用战斗服");
        }
        // Putting the entry before the send means a concurrent attack on the same territory finds
        // it and joins the same fight server.
        fightData.put(beAttackedTerritoryId, server);

        // The send time becomes the time signature on the fight-server info given to both sides.
        long curTime = System.currentTimeMillis();
        //副本主动匹配解决方案信息
        CreateFightInstanceMessage_CenterToFight cm = new CreateFightInstanceMessage_CenterToFight();

        // The fight server receives the territory's map, both union ids, level, area and
        // coordinates so it can build the instance.
        SLGProtos.CreateFightInstance_CenterToFight.Builder CIBuilder = SLGProtos.CreateFightInstance_CenterToFight.newBuilder();
        CIBuilder.setMapId(beAttackTerritory.getMapId())
                .setAttackUnionId(attackUnionId)
                .setBeAttackUnionId(beAttackTerritory.getBelongUnionId())
                .setTerritoryId(beAttackedTerritoryId)
                .setTerritoryLevel(beAttackTerritory.getLevel())
                .setTerritoryArea(beAttackTerritory.getArea())
                .setTerritoryX(beAttackTerritory.getX())
                .setTerritoryY(beAttackTerritory.getY());

        cm.setCreateFightInstance_CenterToFight(CIBuilder.build());

        // Copied into a final local because the anonymous SendAction below can only capture
        // effectively final variables.
        Server finalServer = server;
        // The callback runs when the asynchronous send finishes. Its success branch notifies both
        // sides, records counters and pushes map changes; its failure branch releases the server.
        SendAction action = new SendAction() {
            @Override
            public void afterSend(boolean success) {
                if (success) {
                    // Everything here runs only after a successful send. The attack counters are
                    // recorded only at this point.
                    beAttackTerritory.updateAfterAttack();

                    //往该领地所在的zone压入 该领土的城战状态
                    SLGUtil.sendSyncPartSLGMapGraphToGameServer(attackUnion.getServerId(), Collections.singletonList(beAttackTerritory));

                    // Both attacker and defender messages share this builder, so both sides get
                    // the same server address, map id and time signature.
                    SLGProtos.FightServerInfo.Builder fb = finalServer.toSLGFightServerInfo();
                    fb.setMapId(beAttackTerritory.getMapId()).setTimeSignature(curTime);
                    AttackTerritoryMessage_CenterToGame msg = getAttackInfo(attackRoleId, beAttackTerritory.getX(), beAttackTerritory.getY(), beAttackedTerritoryId, 1, fb, attackUnionId);
                    //给进攻方发送 战斗服信息，他需要发送具体的战斗
                    gameChannel.writeAndFlush(msg);
                    //副本匹配发送 成功，设置计数器
                    updateAttackCount(beAttackedTerritoryId, attackUnionId);
                    //如果是主城或者军团 被攻击了 副本匹配 防御方
                    boolean needDefend = beAttackTerritory.getType() == SLGConstant.TERRITORY_TYPE.TerritoryType_City.type
                            || beAttackTerritory.getType() == SLGConstant.TERRITORY_TYPE.Union.type;
                    // Only city and union-type territories have a defending union to summon;
                    // neutral tiles get an attacker-only fight.
                    if (needDefend) {
                        long belongUnionId = beAttackTerritory.getBelongUnionId();
                        SLGUnionData slgUnionData = data.getUnionData().get(belongUnionId);
                        if (slgUnionData != null) {
                            // Type 2 marks the defender; the message goes synchronously to the
                            // owning union's server, and the owner is then counted as a
                            // participant too.
                            AttackTerritoryMessage_CenterToGame defendMsg = getAttackInfo(attackRoleId, beAttackTerritory.getX(), beAttackTerritory.getY(), beAttackedTerritoryId, 2, fb, belongUnionId);
                            SLGUtil.sendSyncMessage(defendMsg, 5, slgUnionData.getServerId());

                            updateAttackCount(beAttackedTerritoryId, belongUnionId);
                        }
                    }

                    //到这里，创建战斗服的过程才算完成
                    fightData.put(beAttackedTerritoryId, finalServer);
                    // Marks the center data dirty after the territory state and counters change.
                    CacheManager.getInstance().update(data.getId());

                    //推送地图信息
                    SLGUtil.sendPartSLGMapGraphToGameServers(Collections.singletonList(beAttackTerritory));
                    // Return keeps the success path from falling into the release-and-throw code
                    // below.
                    return;
                }

                // The attack that took the server releases it again.
                if (!alreadyServer && fightData.remove(beAttackedTerritoryId, finalServer)) {
                    // Only the attack that added load removes it. A failed join to an existing
                    // fight leaves that fight's server and load as they were.
                    finalServer.updateLoadValue(-1);
                }
                // The exception is thrown inside the send callback after cleanup, so the territory
                // and counters are already in their pre-attack state.
                throw new RpgException("异常 势力战 中心服向游戏发送创建副本消息无回包");
            }
        };

        // The send is asynchronous, so attackTerritory returns before the callback runs.
        SLGUtil.sendASyncMessage(server, action, cm, 5);
        // The data is marked dirty right away as well, even before the callback reports the send
        // result.
        CacheManager.getInstance().update(data.getId());
    }
    //end 进攻领土

    /*
     * 攻打领土情况返回
     *
     * @param roleId          进攻或者 攻击方roleId
     * @param x               x
     * @param y               y
     * @param territoryId     领土id
     * @param type            1进攻 2防守 3观战 /旁观
     * @param fb              战斗服信息
     *
     * @param unionId         要推送的目标 军团id
     *                        返回AttackTerritory_CenterToGame
     */
    public AttackTerritoryMessage_CenterToGame getAttackInfo(long roleId, int x, int y, long territoryId, int type, SLGProtos.FightServerInfo.Builder fb, long unionId) {
        // Builds the message a game server receives for one side of a fight. The unionId argument
        // goes into both the attack-union and attacked-union fields, and type tells the side: 1
        // attacker, 2 defender.
        AttackTerritoryMessage_CenterToGame msg = new AttackTerritoryMessage_CenterToGame();
        SLGProtos.AttackTerritory_CenterToGame.Builder builder = SLGProtos.AttackTerritory_CenterToGame.newBuilder();
        builder.setAttackRoleId(roleId)
                //进攻军团id
                .setAttackUnionId(unionId)
                .setBeAttackedTerritoryId(territoryId)
                //给游戏服发送 被进攻领地x y坐标
                .setBeAttackedTerritoryX(x)
                .setBeAttackedTerritoryY(y)
                .setBeAttackedUnionId(unionId)
                .setFightType(type)
                .setFightServerInfo(fb);
        msg.setAttackTerritory_CenterToGame(builder.build());
        return msg;
    }
    //end 攻打领土情况返回

    //======================夺旗副本情况===========================================
    public void gameComplete_FlagInstance(SLGProtos.FlagInstance_GameComplete_FightToCenter content) {

        // Handles a flag-fight result: releases the fight server, settles who owns the territory,
        // updates union status, scores and ranks, then reports the outcome to the involved
        // servers.
        long territoryId = content.getTerritoryId();
        // Removing from fightData doubles as a duplicate guard: a second result for the same
        // territory finds null and stops before any state changes.
        Server server = fightData.remove(territoryId);
        if (server == null) {
            log.info("夺旗副本 比赛结果已处理");
            return;
        }
        server.updateLoadValue(-1);
        log.info("夺旗副本 比赛结果处理");
        // The winner scan must finish before the per-union loop, because each union's handling
        // depends on whether any union won at all.
        List<SLGProtos.FlagInstance_UnionResult> urs = content.getUnionResultList();
        //list<rid,score>
        List<SLGProtos.FlagInstance_PersonalAchievement> pas = content.getPersonalAchievementList();
        //是否有胜利方
        boolean hasWin = false;
        for (SLGProtos.FlagInstance_UnionResult ur : urs) {
            if(ur.getWin()){
                hasWin = true;
            }
        }

        SLGData_Center data = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);
        // getServerIdSet also clears the attack counters for this territory, so it runs once per
        // result. An empty set means no attack was recorded, and processing stops.
        HashSet<Integer> serverSet = getServerIdSet(data, territoryId);
        if (serverSet.isEmpty()) {
            log.error("势力战 夺旗副本结果处理 错误");
            return;
        }

        Territory territory = data.getTerritories().get(territoryId);
        if (territory == null) {
            throw new RpgException("数据错误");
        }

        // Owner before any change; it decides who loses the territory and is reported back as the
        // previous owner.
        long oldOwnerUnionId = territory.getBelongUnionId();
        // -1 means no winner or loser found yet. A draw later resolves the winner to the current
        // owner.
        long winUnionId = -1;
        long failUnionId = -1;
        //谁拿了主城，就更新谁的信息
        String winName = "";
        // Winner name and server stay at their defaults when the old owner wins, which is fine
        // because ownership then does not change.
        int winServerId = 0;
        boolean isWinStray = false;

        // Collects every territory whose tile changes, starting with the fought one, for the final
        // map push.
        ArrayList<Territory> territoryArrayList = new ArrayList<>();
        territoryArrayList.add(territory);

        for (SLGProtos.FlagInstance_UnionResult ur : urs) {
            long uId = ur.getUnionId();
            SLGUnionData unionData =data.getUnionData().get(uId);
            // Example: owner A and attacker B, B wins. B gains the territory and leaves stray
            // status; A loses it, and if A has nothing left it becomes stray.
            boolean isOldOwner = uId==oldOwnerUnionId;
            if(hasWin){
                boolean win = ur.getWin();
                if (win) {
                    winUnionId = uId;
                    // A winning owner keeps the territory already in its list, so only a new
                    // winner adds it and supplies name and server.
                    if (!isOldOwner) {//非初始主人都会更新
                        unionData.getCurOccupyTerritories().add(territoryId);

                        winName = unionData.getUnionName();
                        winServerId = unionData.getServerId();
                        isWinStray = unionData.isStray();
                        if (isWinStray) {//赢得是流浪军团，要恢复正常
                            unionData.setUnionStatus(SLGConstant.UNION_STATE.NORMAL.unionState);
                        }
                    }
                }else {
                    // Every losing union drops the territory from its list, including ones that
                    // never owned it, where the remove finds nothing.
                    failUnionId = uId;
                    //每个都要删除
                    unionData.getCurOccupyTerritories().remove((Long)territoryId);

                    // Only the losing owner needs a new status or city; other losers held nothing
                    // here.
                    if (isOldOwner) {//如果是初始主人要更改类型
                        ArrayList<Long> curOccupyTerritories = unionData.getCurOccupyTerritories();
                        boolean toBeStray = curOccupyTerritories.isEmpty();
                        if (toBeStray) {
                            //没有领土了，军团变为流浪
                            unionData.setUnionStatus(SLGConstant.UNION_STATE.STRAY.unionState);
                        } else {//指定新的城
                            //自己领土随机抽取一块领土
                            boolean needChoseCity = territory.getType() == SLGConstant.TERRITORY_TYPE.TerritoryType_City.type;
                            // If the lost territory was the owner's city, one of its remaining
                            // territories is picked at random and promoted to city, and added to
                            // the map push.
                            if (needChoseCity) {
                                //如果拿掉了原始主城,重新选择主城
                                Long territoryIdTobeCity = Utils.randomChoose(curOccupyTerritories);

                                Territory territoryToBeCity = data.getTerritories().get(territoryIdTobeCity);
                                if(territoryToBeCity!=null){
                                    territoryToBeCity.setType(SLGConstant.TERRITORY_TYPE.TerritoryType_City.type);
                                    territoryArrayList.add(territoryToBeCity);
                                }
                            }
                        }
                    }
                }
            }else {
                //没有胜利者，是平局，不用调整城
                if(!isOldOwner){
                    // In a draw the owner counts as winner and the challenger as loser. No
                    // territory lists change, so the owner keeps the tile.
                    failUnionId = uId;
                }else{
                    winUnionId = uId;
                }

            }
        }

        //没有胜利者，赢家就是主人
        if(winUnionId==-1){
            // A draw leaves winUnionId at -1 only when the owner took no part, and then the
            // current owner stays the winner.
            winUnionId = territory.getBelongUnionId();
        }

        // Read before belongChangeFlag so the report to game servers still carries the previous
        // owner.
        long oldOwnerUnion = territory.getBelongUnionId();
        boolean update = winUnionId != territory.getBelongUnionId();
        if(update){
            // Ownership changes only when the winner differs from the holder, so a draw or
            // successful defence keeps the territory's owner fields.
            territory.belongChangeFlag(winUnionId,winServerId,winName,isWinStray);
        }

        // Every finished fight puts the territory into PRUNE and stamps the attack time, whatever
        // the outcome.
        territory.setStatus(SLGConstant.TERRITORY_STATE.PRUNE.state);
        territory.setLastAttackTime(System.currentTimeMillis());

        //2.存储到数据库
        updateFlagInstancePersonal(pas);

        // Union ranks are recomputed after ownership is settled, so area level, territory count
        // and influence reflect the new holdings.
        updateFlagInstanceUnion(urs);

        //3. 返回战报给游戏服
        SLGUtil.sendGameCompleteToGameServers(territoryId, SLGConstant.GAME_COMPLETE_TYPE_CENTER_TO_GAME.FLAG.type,
                winUnionId, failUnionId, oldOwnerUnion, serverSet);

        //推送地图信息
        SLGUtil.sendPartSLGMapGraphToGameServers(territoryArrayList);
    }
    //end ======================夺旗副本情况===========================================

    //采集副本 完成 战报返回
    public void gameComplete_NeutralInstance(SLGProtos.NeutralInstance_GameComplete_FightToCenter content) {

        // Handles a gather-fight result. Unlike the flag fight there is no draw handling: each
        // union marked as winner takes the territory and nobody is removed from a territory list.
        long territoryId = content.getTerritoryId();

        // The same fightData removal guards against a duplicate result; only the first call
        // releases server load.
        Server server = fightData.remove(territoryId);

        if (server == null) {
            log.info("采集副本 比赛结果已处理");
            return;
        }

        server.updateLoadValue(-1);
        log.info("采集副本 处理比赛结果");

        SLGData_Center data = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);

        // Consumes the attack counters for this territory, giving the servers that receive the
        // report.
        HashSet<Integer> serverSet = getServerIdSet(data, territoryId);
        if (serverSet.isEmpty()) {
            log.error("势力战 采集副本结果处理 错误");
            return;
        }

        Territory territory = data.getTerritories().get(territoryId);
        if (territory == null) {
            log.error("{0}", territoryId);
            throw new RpgException("数据错误");
        }

        // 0 means no winner; it is passed on as the winner id in the report and a neutral
        // territory keeps its owner.
        long winId = 0;
        List<SLGProtos.NeutralInstance_UnionResult> unionResultList = content.getUnionResultList();
        // The failure id and previous owner are reported as 0 because the gather fight tracks only
        // a winner.
        for (SLGProtos.NeutralInstance_UnionResult ur : unionResultList) {

            long uId = ur.getUnionId();

            SLGUnionData unionData =data.getUnionData().get(uId);

            boolean win = ur.getWin();
            if (win) {
                winId = uId;

                int serverId = unionData.getServerId();
                String unionName = unionData.getUnionName();
                boolean stray = unionData.isStray();
                // Ownership moves to the winner with its server, name and stray flag, and a stray
                // winner returns to normal below.
                territory.belongChangeGather(winId,serverId,unionName,stray);

                unionData.getCurOccupyTerritories().add(territoryId);

                if (stray) {//赢得是流浪军团，要恢复正常
                    unionData.setUnionStatus(SLGConstant.UNION_STATE.NORMAL.unionState);
                }

            }
        }

        // Same post-fight state as the flag fight: PRUNE status plus the current time as the last
        // attack.
        territory.setStatus(SLGConstant.TERRITORY_STATE.PRUNE.state);
        territory.setLastAttackTime(System.currentTimeMillis());

        //2.存储到数据库
        List<SLGProtos.NeutralInstance_PersonalAchievement> personalAchievementList = content.getPersonalAchievementList();

        // Personal scores go to the database before union ranks are recomputed, matching the
        // flag-fight order.
        updateNeutralInstancePersonal(personalAchievementList);

        updateNeutralInstanceUnion(unionResultList);

        //3.返回给游戏服结果
        SLGUtil.sendGameCompleteToGameServers(territoryId, SLGConstant.GAME_COMPLETE_TYPE_CENTER_TO_GAME.GATHER.type, winId, 0, 0, serverSet);

        // Only the fought territory is pushed, since a gather fight never promotes a new city.
        SLGUtil.sendPartSLGMapGraphToGameServers(Collections.singletonList(territory));

    }
    //end 采集副本 完成

    private HashSet<Integer> getServerIdSet(SLGData_Center data, long territoryId) {
        // Returns the servers of every union recorded against this territory, and removes this
        // territory from both attack-count maps. Example: territoryAttackCount {7:[1,2]} with
        // unions 1 and 2 on servers 10 and 20 gives {10,20} and empties both entries.
        HashSet<Integer> serverIdSet = new HashSet<>();
        //攻打给该领土
        Map<Long, List<Long>> territoryAttackCount = SLGManager_Center.getInstance().getTerritoryAttackCount();

        Map<Long, SLGUnionData> unionData =data.getUnionData();

        Map<Long, List<Long>> unionAttackCount = SLGManager_Center.getInstance().getUnionAttackCount();

        // A missing entry returns an empty set, which callers treat as an error and use to stop
        // processing the result.
        if (territoryAttackCount.containsKey(territoryId)) {
            List<Long> unionIds = territoryAttackCount.get(territoryId);
            for (long unionId : unionIds) {
                SLGUnionData slgUnionData = unionData.get(unionId);
                // Two unions on the same server give one entry because the result is a set.
                serverIdSet.add(slgUnionData.getServerId());

                //删除
                if (unionAttackCount.containsKey(unionId)) {
                    List<Long> territoryList = unionAttackCount.get(unionId);
                    // Removes one occurrence by value; the cast forces List.remove(Object) instead
                    // of remove(int index).
                    if (territoryList.contains(territoryId)) {
                        territoryList.remove((Long)territoryId);
                    } else {
                        log.info("势力战 看一下");
                    }
                } else {
                    log.info("势力战 看一下");
                }
            }
            // Drops the whole territory entry after its unions are processed, so the next attack
            // on it starts a fresh list.
            territoryAttackCount.remove((Long)territoryId);
        } else {
            log.info("势力战 看一下");
        }

        return serverIdSet;
    }

    //中立副本积分，存到个人排行榜里面
    private void updateNeutralInstancePersonal(List<SLGProtos.NeutralInstance_PersonalAchievement> pas) {
        // Adds each player's score. A role without a rank row is logged through a caught exception
        // and the loop carries on with the next player.
        for (SLGProtos.NeutralInstance_PersonalAchievement pa : pas) {
            long roleId = pa.getRoleId();
            int score = pa.getScore();

            boolean update = updatePersonalRank(roleId, score);
            if (!update) {
                try {
                    throw new RpgException("中立副本结果 更新个人排行榜数据");
                } catch (Exception e) {
                    log.error("Exception", e);
                }
            }
        }
    }

    //夺旗副本积分，存到个人排行榜里面
    private void updateFlagInstancePersonal(List<SLGProtos.FlagInstance_PersonalAchievement> pas) {
        // Same per-player handling as the neutral version: score added, missing rows logged,
        // remaining players still processed.
        for (SLGProtos.FlagInstance_PersonalAchievement pa : pas) {
            long roleId = pa.getRoleId();
            int score = pa.getScore();

            boolean update = updatePersonalRank(roleId, score);
            if (!update) {
                try {
                    throw new RpgException("夺旗副本结果 更新个人排行榜失败");
                } catch (Exception e) {
                    log.error("Exception", e);
                }
            }
        }

    }
    //end 夺旗副本积分，存到个人排行榜里面
    //更新排行榜数据
    public boolean updatePersonalRank(long roleId, int score) {
        // Adds to the stored score in SQL, so repeated results accumulate. It returns false when
        // no row matched the role id, meaning insertPersonalRank was never run for it.
        String sql = "update rank_slg_personal set score=score+? where roleId = ?";
        return JdbcUtil.update(sql, score, roleId) > 0;
    }

    /**
     * 加入数据库的个人排行榜
     *
     * @param roleInfo
     * @return 插入个人排行榜
     */
    public boolean insertPersonalRank(RankProtos.ArmyAttackRank roleInfo) {
        // Inserts a zero-score row for a role only when none exists yet, so calling it twice is
        // harmless. An existing row returns true without changes.
        String selectSql = "SELECT * FROM rank_slg_personal where roleId = ?";

        // A null result from the row mapper query is taken as "no row yet".
        SLGProtos.SLGPersonalRank.Builder personalData = JdbcUtil.query(selectSql, new SLGPersonalRowMapper(), roleInfo.getRoleId());
        boolean hasRank = personalData != null;
        if (!hasRank) {//插入基础数据
            String sql = "INSERT INTO rank_slg_personal(roleId,roleName,career,score,unionName,serverId,recharge,reLevel,NbValue,vipLevel,openDay,level,unionId)  VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            int update = JdbcUtil.update(sql, roleInfo.getRoleId(), roleInfo.getRoleName(), roleInfo.getCareer(),
                    0, roleInfo.getUnionName(), roleInfo.getServerId(),
                    roleInfo.getRecharge(), roleInfo.getReLevel(), roleInfo.getNbValue(), roleInfo.getVipLevel(), roleInfo.getOpenDay(),roleInfo.getLevel(),roleInfo.getUnionId());
            return update != 0;
        }
        // True here means the role already had a row, not that anything was written.
        return true;
    }

    /**
     * Recomputes area level, territory count and influence for each union in the result and writes
     * them to the union rank. Failures are logged so the other unions still update.
     */
    private void updateNeutralInstanceUnion(List<SLGProtos.NeutralInstance_UnionResult> unionResults) {
        for (SLGProtos.NeutralInstance_UnionResult unionResult : unionResults) {
            long unionId = unionResult.getUnionId();

            // These values come from the center data, so this must run after the winner was added
            // to the territory list.
            int areaMaxLevel = SLGUtil.computeAreaMaxLevel(unionId);
            int territoryCount = SLGUtil.computeTerritoryCount(unionId);
            int influenceValue = SLGUtil.computeInfluenceValue(unionId);
            //更新军团排行榜
            try {
                boolean update = SLGUtil.updateSLGRank(unionId, areaMaxLevel, territoryCount, influenceValue);
                if (!update) {
                    log.error("中立副本结果 更新军团排行榜数据");
                }
            } catch (Exception e) {
                log.error("Exception", e);
            }
        }
    }

    /**
     * Flag-result twin of the neutral update: recompute three rank values per union after
     * ownership changes, log failures, continue.
     */
    private void updateFlagInstanceUnion(List<SLGProtos.FlagInstance_UnionResult> unionResults) {
        for (SLGProtos.FlagInstance_UnionResult unionResult : unionResults) {
            long unionId = unionResult.getUnionId();

            // Losing unions are recomputed too, since they may have lost the territory in this
            // fight.
            int areaMaxLevel = SLGUtil.computeAreaMaxLevel(unionId);
            int territoryCount = SLGUtil.computeTerritoryCount(unionId);
            int influenceValue = SLGUtil.computeInfluenceValue(unionId);

            try {
                //更新军团排行榜
                boolean update = SLGUtil.updateSLGRank(unionId, areaMaxLevel, territoryCount, influenceValue);
                if (!update) {
                    log.error("夺旗副本结果 更新个人排行榜数据");
                }
            } catch (Exception e) {
                log.error("Exception", e);
            }
        }
    }

    /**
     * 军团放弃领土 游戏服发过来
     * @param channel 游戏服发出
     * @param roleId 发起放弃的roleId
     * @param territoryId 要放弃的领土
     * @param unionId 放弃领土的军团id
     */
    public void abandonGameToCenter(Channel channel, long roleId, long territoryId,long unionId) {
        // Processes a union giving up a territory: validates, removes it from the union, updates
        // the rank, releases the territory, promotes a new city if needed, then replies and pushes
        // map changes.
        log.info("放弃领土 roleId={},unionId={},territoryId={}",roleId,unionId,territoryId);
        ReqAbandonMessage_CenterToGame res=new ReqAbandonMessage_CenterToGame();
        SLGProtos.AbandonCenterToGame.Builder builder= SLGProtos.AbandonCenterToGame.newBuilder();
        builder.setRoleId(roleId);
        builder.setTerritoryId(territoryId);

        //军团数据
        SLGData_Center slgData_center = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);
        // Each refusal replies on the requesting channel with a message and returns before any
        // state changes.
        if (slgData_center == null) {
            log.info("放弃领土 系统数据为空");
            builder.setMsg("放弃领土失败");
            res.setAbandonCenterToGame(builder.build());
            channel.writeAndFlush(res);
            return;

        }

        Map<Long, SLGUnionData> unionData = slgData_center.getUnionData();

        // A union the center has never received cannot abandon anything.
        if (!unionData.containsKey(unionId)) {
            log.info("放弃领土的军团在中心服没有军团数据");
            builder.setMsg("当前军团不可放弃领土");
            res.setAbandonCenterToGame(builder.build());
            channel.writeAndFlush(res);
            return;
        }
        SLGUnionData slgUnionData = unionData.get(unionId);
        if(slgUnionData==null){
            log.error("放弃领土 军团信息中心服没有:{}",unionId);
        }

        //领土
        Map<Long, Territory> territories = slgData_center.getTerritories();
        // The territory must exist on the grid; ownership is checked later by SLGUtil.canAbandon.
        if (!territories.containsKey(territoryId)) {
            log.info("放弃的领土不存在");
            builder.setMsg("放弃的领土不存在");
            res.setAbandonCenterToGame(builder.build());
            channel.writeAndFlush(res);
            return;
        }
        Territory beAbandonTerritory = territories.get(territoryId);

        if(beAbandonTerritory==null){
            log.error("放弃领土 领土不存在:{}",territoryId);
        }

        //能否放弃领土
        SLGConstant.TerritoryAbandon territoryAbandon = SLGUtil.canAbandon(slgData_center,beAbandonTerritory, slgUnionData);
        // Any result other than OK is sent back with that enum's message and nothing changes.
        boolean canAbandon = territoryAbandon == SLGConstant.TerritoryAbandon.OK;

        if (!canAbandon) {//不能放弃
            builder.setMsg(territoryAbandon.msg);
            res.setAbandonCenterToGame(builder.build());
            channel.writeAndFlush(res);
            return;
        }
        //正常放弃

        ArrayList<Long> curOccupyTerritories = slgUnionData.getCurOccupyTerritories();
        //1. 去除城
        curOccupyTerritories.remove(territoryId);
        {
            //更新军团排行榜
            int areaMaxLevel = SLGUtil.computeAreaMaxLevel(unionId);
            // These values are computed right after the territory id leaves the union's list (a
            // boxed Long, so removed by value), so the rank already excludes the abandoned
            // territory.
            int territoryCount = SLGUtil.computeTerritoryCount(unionId);
            int influenceValue = SLGUtil.computeInfluenceValue(unionId);

            SLGUtil.updateSLGRank(unionId, areaMaxLevel, territoryCount, influenceValue);
        }

        // The city check is read before abandon() runs, so it sees the type the territory had
        // while owned.
        boolean needChoseCity = beAbandonTerritory.getType() == SLGConstant.TERRITORY_TYPE.TerritoryType_City.type;
        //3.领土丢弃
        beAbandonTerritory.abandon();
        // Gathers the tiles to push: a promoted city is added first, then the abandoned territory.
        ArrayList<Territory> territoryArrayList = new ArrayList<>();
        //2. 如果放弃的是主城，从 自己其他领土选择城
        if (needChoseCity) {
            // With other territories left one is picked at random and becomes the city; with none
            // the union turns stray.
            boolean canChooseCity = curOccupyTerritories.size() > 0;
            if (canChooseCity) {
                Long territoryIdTobeCity = Utils.randomChoose(curOccupyTerritories);
                Territory territory = territories.get(territoryIdTobeCity);

                // An id in the union's list with no territory on the grid also makes the union
                // stray instead of leaving it without a city.
                if (territory == null) {
                    //选不出新主城，军团变为流浪
                    slgUnionData.setUnionStatus(SLGConstant.UNION_STATE.STRAY.unionState);
                } else {
                    //给军团新主城
                    territory.setType(SLGConstant.TERRITORY_TYPE.TerritoryType_City.type);
                    territoryArrayList.add(territory);
                }
            } else {
                //没有其他领土了，军团变为流浪
                slgUnionData.setUnionStatus(SLGConstant.UNION_STATE.STRAY.unionState);
            }
        }

        //更新中心服数据
        CacheManager.getInstance().update(slgData_center.getId());
        //推送给军团所在游戏服

        territoryArrayList.add(beAbandonTerritory);
        // The union's own server receives the changes synchronously before the reply; all servers
        // then get them asynchronously after the reply.
        SLGUtil.sendSyncPartSLGMapGraphToGameServer(slgUnionData.getServerId(),territoryArrayList);

        // A successful abandon still replies with the message carried by the OK value.
        builder.setMsg(territoryAbandon.msg);
        res.setAbandonCenterToGame(builder.build());
        channel.writeAndFlush(res);
        //中心服推送 更新所有的gameserver
        SLGUtil.sendPartSLGMapGraphToGameServers(territoryArrayList);
        log.info("放弃领土成功");
    }

    /**
     * 更新进攻防守一方的 进攻信息记录在内存里
     *
     * @param territoryId 被进攻领土
     * @param unionId     进攻或防守方军团id
     */
    public void updateAttackCount(long territoryId, long unionId) {
        // Keeps a two-way index between fights and participants: union to territories it fights
        // over, and territory to participating unions. Example: union 1 attacking union 2's city 7
        // gives {1:[7],2:[7]} and {7:[1,2]}.
        Map<Long, List<Long>> unionAttackCount = SLGManager_Center.getInstance().getUnionAttackCount();
        // Lists start empty on first use; repeated calls for the same pair add duplicate entries,
        // which getServerIdSet removes one at a time.
        if (!unionAttackCount.containsKey(unionId)) {
            unionAttackCount.put(unionId, new ArrayList<>());
        }
        List<Long> territoryList = unionAttackCount.get(unionId);
        territoryList.add(territoryId);

        Map<Long, List<Long>> territoryAttackCount = SLGManager_Center.getInstance().getTerritoryAttackCount();
        if (!territoryAttackCount.containsKey(territoryId)) {
            territoryAttackCount.put(territoryId, new ArrayList<>());
        }
        //攻打军团id
        List<Long> unionList = SLGManager_Center.getInstance().getTerritoryAttackCount().get(territoryId);
        // The list is fetched again through getInstance(), which reaches the same map as the local
        // variable.
        unionList.add(unionId);
    }

    /**
     * 游戏服 修改信息通知中心服
     * @param type  修改类型：角色修改名字，军团修改名字，角色重新加入军团
     * @param id   角色roleId or 军团unionId
     * @param serverId 服务器id
     * @param newName 新的名字
     * @param oldName 旧的名字
     * @param unionId 军团unionId
     */
    public void modifyName(int type, long id, int serverId, String newName, String oldName, long unionId) {

        // Applies a rename coming from a game server. Type picks which rank SQL runs; union
        // renames also rewrite the in-memory union and its territories and push them to game
        // servers.
        log.info("type:{} id:{} serverId:{} newName:{} oldName:{}",type,id,serverId,newName,oldName);
        // A role rename updates only the personal rank table through the SQL kept in SLGConstant.
        if (type == SLGConstant.SLG_MODIFY_NAME.ROLE_CHANGE_NAME.modifyType) {//角色修改名字
            String sql = SLGConstant.SLG_MODIFY_NAME_SQL.ROLE_CHANGE_NAME.sql;
            int update = JdbcUtil.update(sql, newName, id);
            log.info("result:{}",update);
        } else if (type == SLGConstant.SLG_MODIFY_NAME.UNION_CHANGE_NAME.modifyType) {//军团修改名字
            {//个人排行榜
                String sql_Role = SLGConstant.SLG_MODIFY_NAME_SQL.UNION_CHANGE_NAME_ROLE.sql;
                int update = JdbcUtil.update(sql_Role, newName, id);
                log.info("result:{}",update);
            }
            {//军团排行榜
                String sql_Union = SLGConstant.SLG_MODIFY_NAME_SQL.UNION_CHANGE_NAME_UNION.sql;
                int update = JdbcUtil.update(sql_Union, newName, id);
                log.info("result:{}",update);
            }
            //军团修改名字要修改军团名字 和 拥有的领土信息
            SLGData_Center systemData = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);
            // Both rank tables are updated before this lookup, so a union the center never
            // received still gets its rank rows renamed.
            Map<Long, SLGUnionData> unionData = systemData.getUnionData();
            if (!unionData.containsKey(id)) {
                return;
            }
            SLGUnionData slgUnionData = unionData.get(id);
            slgUnionData.setUnionName(newName);
            ArrayList<Long> curOccupyTerritories = slgUnionData.getCurOccupyTerritories();
            ArrayList<Territory> territoriesList = new ArrayList<>();
            // Each owned territory carries the union name, so every one is renamed and collected
            // for the map push.
            if (!curOccupyTerritories.isEmpty()) {
                Map<Long, Territory> territories = systemData.getTerritories();
                for (Long territoryId : curOccupyTerritories) {
                    Territory territory = territories.get(territoryId);
                    if (territory != null) {
                        territory.setName(newName);
                        territoriesList.add(territory);
                    } else {
                        log.error("势力战 改名 领土不存在");
                    }
                }
            }
            //更新中心服
            CacheManager.getInstance().update(systemData.getId());
            //通知gameserver
            SLGUtil.sendPartSLGMapGraphToGameServers(territoriesList);
        } else if (type == SLGConstant.SLG_MODIFY_NAME.JOIN_UNION_AGAIN.modifyType) {//重新加入军团
            // Rejoining passes the new name, the union id and the role id to the SQL, in that
            // order.
            String sql = SLGConstant.SLG_MODIFY_NAME_SQL.JOIN_UNION_AGAIN.sql;
            int update = JdbcUtil.update(sql, newName,unionId, id);
            log.info("result:{}",update);

        }
    }

    /**
     * 中心服收到游戏服军团合并信息
     * @param combineUnionInfo
     */
    public void combineUnionGameToCenter(SLGProtos.UnionCombineGameToCenter combineUnionInfo) {

        // Merges a source union into a target union. Rank rows and territories follow whichever
        // union holds more land, the source union record and rank row are deleted, and the changed
        // tiles are pushed.
        SLGData_Center slgDataCenter = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);
        if(slgDataCenter==null){
            log.info("势力战中心服军团合并处理 系统数据为null SLGData_Center");
            return;
        }
        //serverId
        int serverId = combineUnionInfo.getServerId();
        //目标军团
        long targetUnionId = combineUnionInfo.getTargetUnionId();
        //源军团
        long sourceUnionId = combineUnionInfo.getSourceUnionId();
        //目标主军团是否参赛
        boolean targetIsJoin = combineUnionInfo.getTargetIsJoin();
        //源次军团是否参赛
        boolean sourceIsJoin = combineUnionInfo.getSourceIsJoin();

        String targetName = combineUnionInfo.getTargetName();
        String sourceName = combineUnionInfo.getSourceName();

        log.info("势力战中心服军团合并处理 serverId:{} target:[id:{} isJoin:{} name:{}] source:[id:{} isJoin:{} name:{}]",//
                serverId,targetUnionId,targetIsJoin,targetName,sourceUnionId,sourceIsJoin,sourceName);

        Map<Long, SLGUnionData> unionData = slgDataCenter.getUnionData();
        // A joined source that is already gone means this merge was processed before, so it stops
        // without changes.
        if(sourceIsJoin){
            SLGUnionData slgUnionData = unionData.get(sourceUnionId);
            if(slgUnionData==null){
                log.info("势力战中心服军团合并处理 重复处理");
                return;
            }
        }
        //目标军团没有参赛，直接中心服增加军团
        if(!targetIsJoin){
            // When the target never joined, the target union must not already exist. The union
            // built from unionInfo starts stray with zero rank values, and it is added only if its
            // rank row inserts.
            SLGUnionData slgUnionDataCheck = unionData.get(targetUnionId);
            if(slgUnionDataCheck!=null){
                log.info("势力战中心服军团合并处理 重复处理");
                return;
            }

            // A target that never joined is first created from unionInfo as a stray union with
            // zero area level, territory count and influence. It is stored only after its rank row
            // inserts.
            SLGProtos.CombineUnionTargetUnion unionInfo = combineUnionInfo.getUnionInfo();
            if(unionInfo==null){
                log.info("势力战中心服军团合并处理 错误");
                return;
            }

            SLGProtos.UnionToCenter_GameToCenterOrBuilder unionInfoData = unionInfo.getUnionsDataOrBuilder();
            long unionId = unionInfoData.getUnionId();
            String unionName = unionInfoData.getUnionName();
            int nbValue = unionInfoData.getNbValue();
            boolean inserted = SLGUtil.insertSLGRank(unionId,unionName,serverId,0,0,nbValue,0);
            if(!inserted){
                log.info("势力战中心服军团合并处理 数据库插入失败");
                return;
            }
            SLGUnionData slgUnionData = new SLGUnionData();
            slgUnionData.setServerId(serverId);
            slgUnionData.setServerOpenDay(unionInfo.getOpenServerDay());
            slgUnionData.setUnionId(unionId);
            slgUnionData.setUnionName(unionName);
            slgUnionData.setNbValue(unionInfoData.getNbValue());
            //新加入的军团 状态为流浪
            slgUnionData.setUnionStatus(SLGConstant.UNION_STATE.STRAY.unionState);
            unionData.put(unionId,slgUnionData);
        }


        {
            //两个都参加了
        boolean allJoin = targetIsJoin && sourceIsJoin;
        // Two outcomes follow: with no joined source only names change; otherwise both unions must
        // exist and territory is reconciled.
        Map<Long, Territory> territories = slgDataCenter.getTerritories();

        //源军团没有参加
        if (!allJoin && !sourceIsJoin){
            // Source never joined, so it holds no territory: a joined target only gets the
            // personal rank rename, and neither joining is only logged.
            if(targetIsJoin){
                //主军团参与 源军团没参与 排行榜改名
                SLGUtil.updateSLGPersonalRank(serverId,targetUnionId,sourceName,targetName);
            }else {
                log.error("看一下");
            }

        }else{
            ArrayList<Territory> territoryArrayList = new ArrayList<>();
            SLGUnionData targetUnionData = unionData.get(targetUnionId);
            SLGUnionData sourceUnionData = unionData.get(sourceUnionId);
            // Both records are needed to move territory; if either is missing the merge stops
            // after logging.
            if(targetUnionData==null||sourceUnionData==null){
                if(targetUnionData==null){
                    log.info("势力战中心服军团合并处理 主军团  有一个为null");
                }else{
                    log.info("势力战中心服军团合并处理 次军团 有一个为null");
                }
                return;
            }
            // 排行榜改名
            SLGUtil.updateSLGPersonalRank(serverId,targetUnionId,sourceName,targetName);
            // Example: target with 2 territories, source with 5: the target's 2 are abandoned and
            // the source's 5 move to the target. With equal counts, e.g. 3 and 3, the source's 3
            // are abandoned instead.
            ArrayList<Long> targetTerritoryList  = targetUnionData.getCurOccupyTerritories();
            ArrayList<Long> sourceTerritoryList = sourceUnionData.getCurOccupyTerritories();

            // With no land on either side only the source record and its rank row are removed.
            if(targetTerritoryList.isEmpty()&&sourceTerritoryList.isEmpty()){
                log.info("两个军团都没有领地");
                //删除军团
                unionData.remove(sourceUnionId);
                //删除排行榜
                int update = JdbcUtil.update(SLGConstant.SLG_COMBINE_UNION_SQL.DELETE_UNION_FROM_RANK.sql,sourceUnionId);
                log.info("update:{}",update);
                return;
            }

            int targetTerritoryCount = targetTerritoryList.size();
            int sourceTerritoryCount = sourceTerritoryList.size();

            // Strictly more land on the source side is required; a tie keeps the target's
            // territories.
            boolean isTargetLess = sourceTerritoryCount>targetTerritoryCount;

            //主军团领地清空，源军团领地转移到主军团
            if(isTargetLess){

                // The target's own territories are abandoned first so the transferred set fully
                // replaces them.
                for(Long territoryId:targetTerritoryList){
                    Territory territory = territories.get(territoryId);
                    if(territory==null){
                        log.error("异常");
                        continue;
                    }
                    territory.abandon();
                    territoryArrayList.add(territory);
                }
                //领地过来
                targetUnionData.getCurOccupyTerritories().clear();

                // Each source territory is rewritten to the target's id and name and added to the
                // target's list, after that list was cleared.
                for(Long territoryId:sourceTerritoryList){
                    Territory territory = territories.get(territoryId);
                    if(territory==null){
                        log.error("异常");
                        continue;
                    }
                    territory.belongChangeAfterCombineUnion(targetUnionId,targetName);
                    targetUnionData.getCurOccupyTerritories().add(territoryId);
                    territoryArrayList.add(territory);
                }
                // Gaining land lifts a stray target, such as one just created above from
                // unionInfo, back to normal.
                if(targetUnionData.isStray()){
                    targetUnionData.setUnionStatus(SLGConstant.UNION_STATE.NORMAL.unionState);
                }
            }else {
                //源军团领地清除
                for(Long territoryId:sourceTerritoryList){
                    // When the target keeps its land, the source's territories are released rather
                    // than merged.
                    Territory territory = territories.get(territoryId);
                    if(territory==null){
                        log.error("异常");
                        continue;
                    }
                    territory.abandon();
                    territoryArrayList.add(territory);
                }
            }

            {
                //更新军团排行榜
                int areaMaxLevel = SLGUtil.computeAreaMaxLevel(targetUnionId);
                // The target's rank is recomputed after the territory move, so it reflects the
                // kept or transferred land.
                int territoryCount = SLGUtil.computeTerritoryCount(targetUnionId);
                int influenceValue = SLGUtil.computeInfluenceValue(targetUnionId);

                try {
                    boolean update = SLGUtil.updateSLGRank(targetUnionId, areaMaxLevel, territoryCount, influenceValue);
                    if (!update) {
                        log.error("势力战 ");
                    }
                } catch (Exception e) {
                    log.error("Exception", e);
                }
            }
            //次军团删除
            unionData.remove(sourceUnionId);
            //删除排行榜
            int update = JdbcUtil.update(SLGConstant.SLG_COMBINE_UNION_SQL.DELETE_UNION_FROM_RANK.sql,sourceUnionId);
            // The source union is gone from both memory and the rank table before the tiles are
            // pushed.
            log.info("update:{}",update);

            // Abandoned and transferred tiles are sent together to all game servers.
            SLGUtil.sendPartSLGMapGraphToGameServers(territoryArrayList);
        }
        }
        //更新存储到数据库
        CacheManager.getInstance().update(slgDataCenter.getId());

    }

    /**
     * 解散军团
     * @param unionId 军团id
     */
    public void disbandUnion_gameToCenter(long unionId) {

        // Removes a disbanded union and abandons every territory it held. A union id the center
        // does not know is treated as already handled.
        SLGData_Center systemData = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);
        if(systemData==null){
            log.error("军团解散：系统数据为null");
            return;
        }
        ArrayList<Territory> territoryList = new ArrayList<>();
        Map<Long, SLGUnionData> unionData = systemData.getUnionData();
        boolean containsUnion = unionData.containsKey(unionId);
        if(!containsUnion){
            log.info("已处理 或是发送错误 unionId:{}",unionId);
            return;
        }
        log.info("军团解散：处理unionId:{}",unionId);
        // remove returns the record, so its territory list is still readable after the union
        // leaves the map.
        SLGUnionData slgUnionData = unionData.remove(unionId);
        List<Long> curOccupyTerritories = slgUnionData.getCurOccupyTerritories();
        Map<Long, Territory> territories = systemData.getTerritories();
        for(Long territoryId:curOccupyTerritories){
            Territory territory = territories.get(territoryId);
            if(territory==null){
                log.error("null");
                continue;
            }
            territory.abandon();
            territoryList.add(territory);
        }
        //存库
        CacheManager.getInstance().update(systemData.getId());
        // The center data is marked dirty even when no territory changed, but the map push happens
        // only when tiles were released.
        if(!territoryList.isEmpty()){
            //发送给游戏服
            SLGUtil.sendPartSLGMapGraphToGameServers(territoryList);
        }
    }

    /**
     * 合服发过来的服务器数据
     * @param req
     */
    public void afterCombineServer(SLGProtos.CombineServer req) {

        // Applies a server merge: unions whose server id or name changed are rewritten in memory,
        // in both rank tables and on their territories.
        int nowServerId = req.getNowServerId();
        List<SLGProtos.CombineServerUnionInfo> unionInfoList = req.getUnionInfoList();

        log.info("serverId:{} unionInfoList size:{}",nowServerId,unionInfoList.size());
        // An empty union list means nothing to reconcile, so it returns before reading center
        // data.
        if(unionInfoList.isEmpty()){
            return;
        }
        SLGData_Center systemData = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);
        if(systemData==null){
            log.error("系统数据为null");
            return;
        }

        // Collects only unions that actually changed. Example: union 5 already on server 3 named
        // "Wolf" with "wolf" arriving for server 3 is skipped, since names compare ignoring case.
        HashMap<Long,String> unionIdAndNameMap = new HashMap<>();

        Map<Long, SLGUnionData> unionData = systemData.getUnionData();

        for(SLGProtos.CombineServerUnionInfo unionInfo:unionInfoList){
            long unionId = unionInfo.getUnionId();
            String unionName = unionInfo.getUnionName();
            SLGUnionData slgUnionData = unionData.get(unionId);
            if(slgUnionData==null){
                log.error("中心服军团数据为null");
                continue;
            }
            log.info("nowUnionName:{} oldUnionName:{} oldServerId:{}",unionName,slgUnionData.getUnionName(),slgUnionData.getServerId());
            // Unknown unions are skipped above; a union matches only when both server id and name
            // agree.
            if(nowServerId==slgUnionData.getServerId()&&slgUnionData.getUnionName().equalsIgnoreCase(unionName)){
                continue;
            }
            unionIdAndNameMap.put(unionId,unionName);
        }
        //需要处理的军团为空，不变化
        if(unionIdAndNameMap.isEmpty()){
            log.info("没有需要处理的军团");
            return;
        }
        //改名
        Map<Long, Territory> territories = systemData.getTerritories();
        // Each changed union gets server and name updated in memory, then in the rank tables, then
        // on its territories.
        Iterator<Map.Entry<Long, String>> iterator = unionIdAndNameMap.entrySet().iterator();
        ArrayList<Territory> territoryArrayList = new ArrayList<>();
        while (iterator.hasNext()){

            Map.Entry<Long, String> next = iterator.next();
            Long unionId = next.getKey();
            String unionName = next.getValue();

            SLGUnionData slgUnionData = unionData.get(unionId);
            slgUnionData.setServerId(nowServerId);
            slgUnionData.setUnionName(unionName);
            //1. 修改中心服 排行榜 数据库
            modifyRank(unionId,nowServerId,unionName);

            // A union with no land needs no territory update or map push.
            ArrayList<Long> curOccupyTerritories = slgUnionData.getCurOccupyTerritories();

            //无领地
            if(curOccupyTerritories.isEmpty()){
                continue;
            }
            //2.修改中心服领地信息
            modifyTerritory(territories,curOccupyTerritories,nowServerId,unionName,territoryArrayList);
        }
        //3.存储
        CacheManager.getInstance().update(systemData.getId());
        // The data is marked dirty once after all unions; the push goes out only when some
        // territory changed.
        if(!territoryArrayList.isEmpty()){
            //发送给游戏服
            SLGUtil.sendPartSLGMapGraphToGameServers(territoryArrayList);
        }


    }

    /**
     * Rewrites name and server on each listed territory and appends it to the caller's list for a
     * single push at the end.
     */
    private void modifyTerritory(Map<Long, Territory> territories,ArrayList<Long> curOccupyTerritories,int nowServerId,
                                 String unionName,ArrayList<Territory> territoryArrayList) {

        for(Long territoryId:curOccupyTerritories){
            Territory territory = territories.get(territoryId);
            territory.setName(unionName);
            territory.setServerId(nowServerId);
            territoryArrayList.add(territory);
        }
    }

    /**
     * Keeps both rank tables in line with a union's new name and server id, matched by union id.
     */
    private void modifyRank(long unionId, int nowServerId,String nowUnionName) {

        {//军团排行榜

            // The union rank table holds one row per union; the personal table may update many
            // rows, one per member.
            int updateUnion = JdbcUtil.update("update rank_slg_union set unionName = ?, serverId = ? where unionId = ?",//
                    nowUnionName, nowServerId, unionId);
            log.info("updateUnion:{}",updateUnion);
        }
        {//个人排行榜

            int updatePersonal = JdbcUtil.update("update rank_slg_personal set unionName = ?,serverId = ? where unionId =?",//
                    nowUnionName, nowServerId, unionId);

            log.info("updatePersonal:{}",updatePersonal);
        }

    }

    //================get set===============================

    public long getLastComputeSeasonTime() {
        return lastComputeSeasonTime;
    }

    public long getSeasonOpenTime() {
        return seasonOpenTime;
    }

    public long getSeasonCloseTime() {
        return seasonCloseTime;
    }

    public Map<Integer, Server> getMapServers() {
        return mapServers;
    }

    public Map<Integer, Server> getNormalServers() {
        return normalServers;
    }

    public long getSLGTaskUpdateTime() {
        return SLGTaskUpdateTime;
    }

    public Map<Long, List<Long>> getUnionAttackCount() {
        return unionAttackCount;
    }

    public Map<Long, List<Long>> getTerritoryAttackCount() {
        return territoryAttackCount;
    }

    /**
     * Returns the live map, not a copy, so callers see and change the same territory-to-server
     * entries that attack and result handling use.
     */
    public Map<Long, Server> getFightData() {
        return fightData;
    }

    public HashMultimap<Integer, Long> getUnionReceiveData() {
        return unionReceiveData;
    }

    public SendData getSendData() {
        return sendData;
    }

    public void setLastComputeSeasonTime(long lastComputeSeasonTime) {
        this.lastComputeSeasonTime = lastComputeSeasonTime;
    }

    public void setSeasonOpenTime(long seasonOpenTime) {
        this.seasonOpenTime = seasonOpenTime;
    }

    public void setSeasonCloseTime(long seasonCloseTime) {
        this.seasonCloseTime = seasonCloseTime;
    }

    public void setMapServers(Map<Integer, Server> mapServers) {
        this.mapServers = mapServers;
    }

    public void setNormalServers(Map<Integer, Server> normalServers) {
        this.normalServers = normalServers;
    }

    public void setSLGTaskUpdateTime(long SLGTaskUpdateTime) {
        this.SLGTaskUpdateTime = SLGTaskUpdateTime;
    }

    public void setUnionAttackCount(Map<Long, List<Long>> unionAttackCount) {
        this.unionAttackCount = unionAttackCount;
    }

    public void setTerritoryAttackCount(Map<Long, List<Long>> territoryAttackCount) {
        this.territoryAttackCount = territoryAttackCount;
    }

    public void setFightData(Map<Long, Server> fightData) {
        this.fightData = fightData;
    }

    public void setUnionReceiveData(HashMultimap<Integer, Long> unionReceiveData) {
        this.unionReceiveData = unionReceiveData;
    }

    public void setSendData(SendData sendData) {
        this.sendData = sendData;
    }

    public void setSlgRankInfoCenterToGame(SLGProtos.SLGRankInfo_CenterToGame.Builder slgRankInfoCenterToGame) {
        this.slgRankInfoCenterToGame = slgRankInfoCenterToGame;
    }

    public void setExtraUnionInfoAllAreaShowMap(Map<Integer, ArrayList<SLGProtos.SLGRankUnionInfo>> extraUnionInfoAllAreaShowMap) {
        this.extraUnionInfoAllAreaShowMap = extraUnionInfoAllAreaShowMap;
    }

    public void setExtraUnionInfoOuterAreaShowMap(Map<Integer, ArrayList<SLGProtos.SLGRankUnionInfo>> extraUnionInfoOuterAreaShowMap) {
        this.extraUnionInfoOuterAreaShowMap = extraUnionInfoOuterAreaShowMap;
    }

    public void setExtraUnionInfoMiddleAreaShowMap(Map<Integer, ArrayList<SLGProtos.SLGRankUnionInfo>> extraUnionInfoMiddleAreaShowMap) {
        this.extraUnionInfoMiddleAreaShowMap = extraUnionInfoMiddleAreaShowMap;
    }

    public void setExtraUnionInfoInnerAreaShowMap(Map<Integer, ArrayList<SLGProtos.SLGRankUnionInfo>> extraUnionInfoInnerAreaShowMap) {
        this.extraUnionInfoInnerAreaShowMap = extraUnionInfoInnerAreaShowMap;
    }

    public void setExtraPersonalInfoShowMap(Map<Integer, ArrayList<SLGProtos.SLGRankPersonalInfo>> extraPersonalInfoShowMap) {
        this.extraPersonalInfoShowMap = extraPersonalInfoShowMap;
    }

    /**
     * Holds, per phase, the ids of servers that already received that phase's notice: season open,
     * season close, single open, single close. Each clear method resets one phase.
     */
    class SendData {
        //中心服给游戏服发送成功情况， 等到发送数据不成功，下次在发送
        private HashSet<Integer> seasonOpenSendSuccess = new HashSet<>();
        private HashSet<Integer> seasonCloseSuccess = new HashSet<>();
        private HashSet<Integer> singleOpenSuccess = new HashSet<>();
        private HashSet<Integer> singleCloseSuccess = new HashSet<>();

        /**
         * Resetting a set makes every server count as not yet notified for that phase.
         */
        public void clearSeasonOpen() {
            this.seasonOpenSendSuccess.clear();
        }

        public void clearSeasonClose() {
            this.seasonCloseSuccess.clear();
        }

        public void clearSingleOpen() {
            this.singleOpenSuccess.clear();
        }

        public void clearSingleClose() {
            this.singleCloseSuccess.clear();
        }

        public HashSet<Integer> getSeasonOpenSendSuccess() {
            return seasonOpenSendSuccess;
        }

        public HashSet<Integer> getSeasonCloseSuccess() {
            return seasonCloseSuccess;
        }

        public HashSet<Integer> getSingleOpenSuccess() {
            return singleOpenSuccess;
        }

        public HashSet<Integer> getSingleCloseSuccess() {
            return singleCloseSuccess;
        }

        public void setSeasonOpenSendSuccess(HashSet<Integer> seasonOpenSendSuccess) {
            this.seasonOpenSendSuccess = seasonOpenSendSuccess;
        }

        public void setSeasonCloseSuccess(HashSet<Integer> seasonCloseSuccess) {
            this.seasonCloseSuccess = seasonCloseSuccess;
        }

        public void setSingleOpenSuccess(HashSet<Integer> singleOpenSuccess) {
            this.singleOpenSuccess = singleOpenSuccess;
        }

        public void setSingleCloseSuccess(HashSet<Integer> singleCloseSuccess) {
            this.singleCloseSuccess = singleCloseSuccess;
        }
    }
}
