/*
 * Holds the center-side record of one union in the territory war: identity, home server, server
 * open day, power, best area reached and stray status. fastjson writes the fields through their
 * getter pairs but skips the occupied-territory list and the derived isStray flag.
 */
package com.sh.game.system.slg;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * 中心服上参加势力战的军团
 */
public class SLGUnionData {

    private long unionId;

    private String unionName;

    //军团所在游戏服
    private int serverId;

    private int serverOpenDay;

    //军团战力
    private int nbValue;

    //已占领领土的最高区域等级(区域值最小),0为无
    private int areaMaxLevel;

    //没有领土的军团是流浪军团
    private int unionStatus = SLGConstant.UNION_STATE.STRAY.unionState;

    //已占领的领土id, 不存库, 启动时由领土归属重建
    private ArrayList<Long> curOccupyTerritories = new ArrayList<>();

    public long getUnionId() {
        return unionId;
    }

    public void setUnionId(long unionId) {
        this.unionId = unionId;
    }

    public String getUnionName() {
        return unionName;
    }

    public void setUnionName(String unionName) {
        this.unionName = unionName;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getServerOpenDay() {
        return serverOpenDay;
    }

    public void setServerOpenDay(int serverOpenDay) {
        this.serverOpenDay = serverOpenDay;
    }

    public int getNbValue() {
        return nbValue;
    }

    public void setNbValue(int nbValue) {
        this.nbValue = nbValue;
    }

    public int getAreaMaxLevel() {
        return areaMaxLevel;
    }

    public void setAreaMaxLevel(int areaMaxLevel) {
        this.areaMaxLevel = areaMaxLevel;
    }

    public int getUnionStatus() {
        return unionStatus;
    }

    /**
     * Expects a UNION_STATE value. isStray is true only while this holds 2.
     */
    public void setUnionStatus(int unionStatus) {
        this.unionStatus = unionStatus;
    }

    /**
     * Returns the live list, so callers add and remove territory ids on it directly; serialize =
     * false keeps it out of stored JSON.
     */
    @JSONField(serialize = false)
    public ArrayList<Long> getCurOccupyTerritories() {
        return curOccupyTerritories;
    }

    @JSONField(serialize = false)
    public boolean isStray() {
        return unionStatus == SLGConstant.UNION_STATE.STRAY.unionState;
    }
}
