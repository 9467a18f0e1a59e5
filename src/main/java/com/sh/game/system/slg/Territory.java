/*
 * Models one territory cell of the war map as mutable state: coordinates and a packed id, area,
 * type, status, resource level, the owning union with its name and server, the battle map id and
 * the last battle time. initUnionTerritory and initResource set a cell up as neutral. The
 * ownership methods move it between the neutral, union and main-city types, and toBuilder copies
 * every field into a TerritoryInfo protobuf.
 */
package com.sh.game.system.slg;

import com.alibaba.fastjson.annotation.JSONField;
import com.sh.game.proto.SLGProtos;

/**
 * 势力战地图上的一块领土
 */
public class Territory {

    //中立领土的副本地图
    private static final int NEUTRAL_MAP_ID = 501101;
    //军团领土的副本地图
    private static final int UNION_MAP_ID = 10061;

    //由坐标生成 (x<<32)|y
    private long id;

    private int x;

    private int y;

    //SLG_AREA
    private int area;

    //TERRITORY_TYPE
    private int type;

    //TERRITORY_STATE
    private int status;

    //TERRITORY_LEVEL
    private int level;

    /**
     * Set only through initResource or its setter, together with level.
     */
    private int resourcesType;

    //归属军团 0为中立
    private long belongUnionId;

    //归属军团名
    private String name = "";

    //归属军团所在游戏服
    private int serverId;

    /**
     * Chosen by the caller in initUnionTerritory and distributeTerritory. It is forced to the
     * union map on capture and to the neutral map on abandon.
     */
    private int mapId;

    //上次战斗结束时间 0为无修整
    private long lastAttackTime;

    /**
     * 生成地图时初始化为中立领土
     */
    public void initUnionTerritory(int area, int configId, int state, int x, int y) {
        // Packs x into the high 32 bits and y into the low ones. For example, x=3 and y=5 give
        // 3*4294967296+5 = 12884901893.
        this.id = ((long) x << 32) | y;
        this.area = area;
        this.mapId = configId;
        this.status = state;
        this.x = x;
        this.y = y;
        // Any earlier owner is cleared here. Level, resource type and lastAttackTime keep whatever
        // they held before.
        this.type = SLGConstant.TERRITORY_TYPE.Neutrality.type;
        this.belongUnionId = 0;
        this.serverId = 0;
        this.name = "";
    }

    /**
     * 分配给军团
     */
    public void distributeTerritory(int type, int configId, int serverId, long unionId, String unionName) {
        // Status and lastAttackTime are left unchanged; only type, map, server and owner are
        // replaced.
        this.type = type;
        this.mapId = configId;
        this.serverId = serverId;
        this.belongUnionId = unionId;
        this.name = unionName;
    }

    public void initResource(int resourceType, int level) {
        this.resourcesType = resourceType;
        this.level = level;
    }

    /**
     * 创建战斗成功后
     */
    public void updateAfterAttack() {
        // Only the status moves to 2. lastAttackTime is written separately through its setter.
        this.status = SLGConstant.TERRITORY_STATE.ALREADY_ATTACK.state;
    }

    /**
     * 夺旗战 非原主人获胜
     */
    public void belongChangeFlag(long winUnionId, int winServerId, String winName, boolean isWinStray) {
        // Flag and gather wins both go through changeOwner, so either capture leaves the cell in
        // the same state.
        changeOwner(winUnionId, winServerId, winName, isWinStray);
    }

    /**
     * 采集战 获胜军团占领
     */
    public void belongChangeGather(long winId, int serverId, String unionName, boolean stray) {
        changeOwner(winId, serverId, unionName, stray);
    }

    //流浪军团获胜 该领土成为它的主城
    private void changeOwner(long unionId, int serverId, String unionName, boolean stray) {
        // Status and lastAttackTime are not touched here and stay with the caller.
        this.belongUnionId = unionId;
        this.serverId = serverId;
        this.name = unionName;
        this.mapId = UNION_MAP_ID;
        // A stray winner's capture becomes a main city (type 1); any other winner gets an ordinary
        // union territory (type 2).
        this.type = stray ? SLGConstant.TERRITORY_TYPE.TerritoryType_City.type : SLGConstant.TERRITORY_TYPE.Union.type;
    }

    /**
     * 军团合并(同服) 领土归目标军团
     */
    public void belongChangeAfterCombineUnion(long targetUnionId, String targetName) {
        // serverId, type and mapId are kept, so the cell stays on the same server and battle map.
        this.belongUnionId = targetUnionId;
        this.name = targetName;
    }

    /**
     * 放弃 变回中立
     */
    public void abandon() {
        this.belongUnionId = 0;
        this.serverId = 0;
        this.name = "";
        // Level, resource type and status carry over, so an abandoned cell keeps its resource
        // grade.
        this.type = SLGConstant.TERRITORY_TYPE.Neutrality.type;
        this.mapId = NEUTRAL_MAP_ID;
    }

    @JSONField(serialize = false)
    public boolean isNeutralityType() {
        // Excluded from fastjson output so the derived check is not stored as a field.
        return type == SLGConstant.TERRITORY_TYPE.Neutrality.type;
    }

    public SLGProtos.TerritoryInfo.Builder toBuilder() {
        // Protobuf string setters reject null, which is why a null name is sent as an empty string
        // instead.
        return SLGProtos.TerritoryInfo.newBuilder()
                .setId(id)
                .setX(x)
                .setY(y)
                .setArea(area)
                .setType(type)
                .setStatus(status)
                .setLevel(level)
                .setResourcesType(resourcesType)
                .setBelongUnionId(belongUnionId)
                .setName(name == null ? "" : name)
                .setServerId(serverId)
                .setMapId(mapId)
                .setLastAttackTime(lastAttackTime);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getResourcesType() {
        return resourcesType;
    }

    public void setResourcesType(int resourcesType) {
        this.resourcesType = resourcesType;
    }

    public long getBelongUnionId() {
        return belongUnionId;
    }

    public void setBelongUnionId(long belongUnionId) {
        this.belongUnionId = belongUnionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getMapId() {
        return mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public long getLastAttackTime() {
        return lastAttackTime;
    }

    public void setLastAttackTime(long lastAttackTime) {
        this.lastAttackTime = lastAttackTime;
    }
}
