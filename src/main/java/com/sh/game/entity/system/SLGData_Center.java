/*
 * State of the territory war on the center server. It extends SystemData, so
 * SystemDataPersistFactory saves it as fastjson JSON built from its getters, and a new field needs
 * a getter to be saved. The collection getters return the live maps and sets, so callers change
 * this state in place. The periodic task writes those changes only after CacheManager.update(id)
 * marks the id. toBuilder turns the territories into the map message sent to clients. clearData
 * closes a season.
 */
package com.sh.game.entity.system;

import com.sh.game.proto.SLGProtos;
import com.sh.game.system.slg.SLGPoint;
import com.sh.game.system.slg.SLGUnionData;
import com.sh.game.system.slg.Territory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 势力战中心服数据 (存库)
 */
public class SLGData_Center extends SystemData {

    //领土 key:territoryId
    private Map<Long, Territory> territories = new HashMap<>();

    //(x,y)key ---> territoryId
    private Map<Long, Long> territories_Mapping = new HashMap<>();

    //参赛军团 key:unionId
    private Map<Long, SLGUnionData> unionData = new HashMap<>();

    //区域 key:SLG_AREA
    private Map<Integer, Set<SLGPoint>> area = new HashMap<>();

    //上报过军团的普通服
    private Set<Integer> serverIdSet = new HashSet<>();

    /**
     * maxX and maxY are the map bounds that toBuilder sends; clearData sets them back to 0.
     */
    private int maxX;

    private int maxY;

    /**
     * Both open flags are set to false by clearData.
     */
    private boolean seasonOpen;

    private boolean singleOpen;

    //本赛季已进行的活动周期数
    private int singleRounds;

    //SINGLE_STATE
    private int singleState;

    //第几赛季
    private int seasonCount = 1;

    /**
     * Set to the curTime given to clearData.
     */
    private long lastSeasonCloseTime;

    //达到周期上限的那次活动结束时间
    private long recordSingleTime;

    /**
     * clearData does not reset this value, so it carries over from one season to the next.
     */
    private long lastCheckSendSingleRewardsTime;

    /**
     * 赛季结束 清理本赛季数据
     */
    public void clearData(long curTime) {
        // Every season field is reset except lastCheckSendSingleRewardsTime. seasonCount goes up
        // by one, so after the first season it moves from 1 to 2.
        seasonOpen = false;
        singleOpen = false;
        singleRounds = 0;
        singleState = 0;
        recordSingleTime = 0;
        lastSeasonCloseTime = curTime;
        // The collections are cleared in place, not replaced, so references callers took from the
        // getters now see them empty.
        territories.clear();
        territories_Mapping.clear();
        area.clear();
        maxX = 0;
        maxY = 0;
        unionData.clear();
        serverIdSet.clear();
        seasonCount++;
    }

    /**
     * 全地图
     */
    public SLGProtos.SLGMapGraph.Builder toBuilder() {
        // Territories come from a HashMap, so their order in the graph is unspecified.
        SLGProtos.SLGMapGraph.Builder builder = SLGProtos.SLGMapGraph.newBuilder().setMaxX(maxX).setMaxY(maxY);
        for (Territory territory : territories.values()) {
            builder.addTerritory(territory.toBuilder());
        }
        return builder;
    }

    public Map<Long, Territory> getTerritories() {
        return territories;
    }

    public void setTerritories(Map<Long, Territory> territories) {
        // This replaces the map. A reference a caller held to the old map no longer affects this
        // object.
        this.territories = territories;
    }

    public Map<Long, Long> getTerritories_Mapping() {
        return territories_Mapping;
    }

    public void setTerritories_Mapping(Map<Long, Long> territories_Mapping) {
        this.territories_Mapping = territories_Mapping;
    }

    public Map<Long, SLGUnionData> getUnionData() {
        return unionData;
    }

    public void setUnionData(Map<Long, SLGUnionData> unionData) {
        this.unionData = unionData;
    }

    public Map<Integer, Set<SLGPoint>> getArea() {
        return area;
    }

    public void setArea(Map<Integer, Set<SLGPoint>> area) {
        this.area = area;
    }

    public Set<Integer> getServerIdSet() {
        return serverIdSet;
    }

    public void setServerIdSet(Set<Integer> serverIdSet) {
        this.serverIdSet = serverIdSet;
    }

    public int getMaxX() {
        return maxX;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public int getMaxY() {
        return maxY;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public boolean isSeasonOpen() {
        return seasonOpen;
    }

    public void setSeasonOpen(boolean seasonOpen) {
        this.seasonOpen = seasonOpen;
    }

    public boolean isSingleOpen() {
        return singleOpen;
    }

    public void setSingleOpen(boolean singleOpen) {
        this.singleOpen = singleOpen;
    }

    public int getSingleRounds() {
        return singleRounds;
    }

    public void setSingleRounds(int singleRounds) {
        this.singleRounds = singleRounds;
    }

    public int getSingleState() {
        return singleState;
    }

    public void setSingleState(int singleState) {
        this.singleState = singleState;
    }

    public int getSeasonCount() {
        return seasonCount;
    }

    public void setSeasonCount(int seasonCount) {
        this.seasonCount = seasonCount;
    }

    public long getLastSeasonCloseTime() {
        return lastSeasonCloseTime;
    }

    public void setLastSeasonCloseTime(long lastSeasonCloseTime) {
        this.lastSeasonCloseTime = lastSeasonCloseTime;
    }

    public long getRecordSingleTime() {
        return recordSingleTime;
    }

    public void setRecordSingleTime(long recordSingleTime) {
        this.recordSingleTime = recordSingleTime;
    }

    public long getLastCheckSendSingleRewardsTime() {
        return lastCheckSendSingleRewardsTime;
    }

    public void setLastCheckSendSingleRewardsTime(long lastCheckSendSingleRewardsTime) {
        this.lastCheckSendSingleRewardsTime = lastCheckSendSingleRewardsTime;
    }
}
