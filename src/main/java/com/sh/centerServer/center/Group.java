/*
 * Represents a matchmaking group of players on the center server, keyed by role id, along with the
 * rules for growing and scoring it. Callers set the group id and map id, add or merge players, and
 * read aggregates: the top score with its win streak, the highest nbValue, and an nbValue window
 * that widens with each turn elapsed since startTime. Capacity comes from the map id, either a
 * fixed 3v3 or 5v5 size or a config lookup, and it bounds isFull and both merge checks. merge
 * moves players across and folds the start and half-full times, and setMapServerId pushes the
 * chosen map server onto every current player.
 */
package com.sh.centerServer.center;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sh.commons.tuple.Tuple;
import com.sh.commons.tuple.TwoTuple;
import com.sh.game.system.player.RoleManager;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Group {

    private static final Logger log = LoggerFactory.getLogger(Group.class);

    /**
     * Copied onto each player by addPlayer, so it must be set before players are added if they are
     * to carry it.
     */
    private long groupId;

    private long gameId;

    /**
     * Keyed by role id, so adding a role that is already present replaces the old entry instead of
     * growing the group.
     */
    private Map<Long, Player> players = new HashMap<>();

    private int mapServerId;

    private int index;

    private int mapId;

    private long startTime; // 匹配开始时间

    private long halfFullTime = 0; // 人员从没满额的时间

    private long matchEndTime = 0; // 加入战场时间

    private long gameEndTime = 0; // 战斗结束时间

    private int serverId;

    /**
     * merge ORs the two groups' flags, so once either group has it set the merged group keeps it.
     */
    private boolean multiPlayer = false;

    public int size() {
        return players.size();
    }

    public Group(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Uses >= against the capacity from getFull, so a group holding more than the capacity still
     * counts as full.
     */
    public boolean isFull() {
        return players.size() >= this.getFull();
    }

    public boolean isMultiPlayer() {
        return multiPlayer;
    }

    public void addPlayer(Player player) {
        players.put(player.getRoleId(), player);
        // Stamps the group's current groupId, and changing groupId later does not update players
        // already added.
        player.setGroupId(groupId);
    }

    public void setMapServerId(int mapServerId) {
        this.mapServerId = mapServerId;
        // Only players present now are updated, and players added afterwards keep their old
        // curMapServerId.
        for (Player player : players.values()) {
            player.setCurMapServerId(mapServerId);
        }
    }

    /**
     * Returns the highest player score and a streak value for that same player, read from the low
     * five bits of curWin. Bit 0 sets the sign (+1 for a set bit, -1 for a clear one), and each
     * following bit with the same value adds one more in that direction, stopping at the first
     * change. Example: curWin 0b00111 gives 3, 0b11110 gives -1, and 0 gives 0 through the early
     * continue. With no players the result is (Integer.MIN_VALUE, 0), and on a score tie the first
     * player in map order is kept.
     */
    public TwoTuple<Integer, Integer> getScore() {
        int score = Integer.MIN_VALUE;
        int ratio = 0;
        for (Player player : players.values()) {
            if (player.getScore() > score) {
                score = player.getScore();
                int curWin = player.getCurWin();
                // Reset here because a new top scorer replaces the previous player's streak.
                ratio = 0;
                if (curWin == 0) {
                    continue;
                }
                for (int i = 0; i < 5; i++) {
                    boolean win = ((curWin >> i) & 1) != 0;
                    if (i == 0) {
                        ratio = win ? 1 : -1;
                    } else {
                        if (win && ratio < 0 || (!win && ratio > 0)) {
                            break;
                        } else {
                            ratio += (win ? 1 : -1);
                        }
                    }
                }
            }
        }
        return Tuple.tuple(score, ratio);
    }

    /**
     * Largest nbValue among the players, floored at 0, so an empty group or one with only
     * non-positive values yields 0.
     */
    public int getNbValue() {
        int nbValue = 0;
        for (Player player : players.values()) {
            if (player.getNbValue() > nbValue) {
                nbValue = player.getNbValue();
            }
        }
        return nbValue;
    }

    /**
     * Builds a [low, high] nbValue window around the group's highest nbValue, with its half-width
     * measured in tenths given by ratio. Up to turn 10, ratio is (turn+1)/2, capped at 4, or at 3
     * when nbValue is 35000 or more; after turn 10 it becomes turn - 10. Example: nbValue 20000 at
     * turn 5 gives ratio 3, change 6000 and window (14000, 26000), while at turn 11 ratio drops to
     * 1, giving (18000, 22000). The low end is clamped at 0.
     */
    public TwoTuple<Integer, Integer> getMatchValue(long now) {
        int turn = this.getTurn(now);
        int nbValue = this.getNbValue();
        int ratio;
        if (turn > 10) {
            ratio = turn - 10;
        } else {
            ratio = Math.min(nbValue >= 35000 ? 3 : 4, (turn + 1) / 2);
        }
        int changeValue = nbValue * ratio / 10;
        return Tuple.tuple(Math.max(nbValue - changeValue, 0), nbValue + changeValue);
    }

    public boolean isNBValueSuit(Group group) {
        // Passes when the other group's highest nbValue is within 10% of this one's. If this
        // group's value is 0, the quotient is infinite or NaN and the check fails.
        double diff = ((double) group.getNbValue()) / this.getNbValue();
        return (diff >= 0.9 && diff <= 1.1);
    }

    /**
     * A merge is allowed only on the same map and when the combined player count fits within this
     * group's capacity.
     */
    public boolean checkCanMerge(Group group) {
        return group != null && mapId == group.mapId
                && (players.size() + group.players.size()) <= this.getFull();
    }

    /**
     * Pairs two solo groups on the same map; with one player each the combined count is 2, so the
     * size test only rules out a capacity below 1.
     */
    public boolean checkCanMergeSingle(Group group) {
        return group != null && mapId == group.mapId
                && (players.size() + group.players.size()) <= 2 * this.getFull()
                && players.size() == 1 && group.players.size() == 1;
    }

    /**
     * Map 1010 uses the 3v3 size and map 1006 the 5v5 size, and any other map reads a config value
     * through RoleManager with the arguments 48, 0 and 100.
     */
    private int getFull() {
        return mapId == 1010
                ? CenterManager.GROUP_SIZE_3V3
                : mapId == 1006
                ? CenterManager.GROUP_SIZE_5V5
                : RoleManager.getSLDGSundryConfigEffect(48, 0, 100);
    }

    public void merge(Group group) {
        multiPlayer = group.isMultiPlayer() || multiPlayer;

        // Players are copied before the source map is cleared at the end, and addPlayer re-stamps
        // each with this group's id.
        for (Player player : group.players.values()) {
            this.addPlayer(player);
        }
        startTime = Math.min(startTime, group.startTime);

        // A halfFullTime of 0 means unset: when both are set the earlier one wins, otherwise max
        // keeps whichever is set, or 0 if neither is.
        if (halfFullTime != 0 && group.halfFullTime != 0) {
            halfFullTime = Math.min(halfFullTime, group.halfFullTime);
        } else {
            halfFullTime = Math.max(halfFullTime, group.halfFullTime);
        }

        // Empties the absorbed group so its players belong to this group only; its other fields
        // are left as they were.
        group.players.clear();
    }

    /**
     * Turn 1 covers the first TIME_PER_TURN after startTime, and each further full period adds
     * one; after a merge the earlier startTime drives the count.
     */
    public int getTurn(long now) {
        return (int) ((now - startTime) / CenterManager.TIME_PER_TURN + 1);
    }

    @Override
    public String toString() {
        return "Group{" + "groupId=" + groupId + ", gameId=" + gameId + ", mapServerId=" + mapServerId
                + ", mapId=" + mapId + '}';
    }

    public JSONObject toResultString() {
        JSONObject result = new JSONObject();
        result.put("gameId", gameId);
        result.put("mapServerId", mapServerId);
        result.put("mapId", mapId);
        result.put("matchEndTime", matchEndTime);
        result.put("gameEndTime", gameEndTime);
        return result;
    }

    /**
     * Serializes the group id, start time and per-player fields, with players in the map's
     * iteration order.
     */
    public JSONObject toGroupString() {
        JSONObject result = new JSONObject();
        result.put("groupId", groupId);
        result.put("startTime", startTime);

        JSONArray array = new JSONArray();


        for (Player player : players.values()) {
            JSONObject playerResult = new JSONObject();
            playerResult.put("roleId", player.getRoleId());
            playerResult.put("startTime", player.getStartTime());
            playerResult.put("serverId", player.getServerId());
            playerResult.put("nbValue", player.getNbValue());
            playerResult.put("teamId", player.getTeamId());
            playerResult.put("score", player.getScore());
            array.add(playerResult);
        }

        result.put("playerResults", array);
        result.put("groupId", groupId);
        return result;
    }

    public long getGroupId() {
        return this.groupId;
    }

    public long getGameId() {
        return this.gameId;
    }

    public Map<Long, Player> getPlayers() {
        return this.players;
    }

    public int getMapServerId() {
        return this.mapServerId;
    }

    public int getIndex() {
        return this.index;
    }

    public int getMapId() {
        return this.mapId;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getHalfFullTime() {
        return this.halfFullTime;
    }

    public long getMatchEndTime() {
        return this.matchEndTime;
    }

    public long getGameEndTime() {
        return this.gameEndTime;
    }

    public int getServerId() {
        return this.serverId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public void setPlayers(Map<Long, Player> players) {
        this.players = players;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setHalfFullTime(long halfFullTime) {
        this.halfFullTime = halfFullTime;
    }

    public void setMatchEndTime(long matchEndTime) {
        this.matchEndTime = matchEndTime;
    }

    public void setGameEndTime(long gameEndTime) {
        this.gameEndTime = gameEndTime;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setMultiPlayer(boolean multiPlayer) {
        this.multiPlayer = multiPlayer;
    }
}
