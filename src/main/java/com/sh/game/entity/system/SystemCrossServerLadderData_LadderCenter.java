/*
 * Keeps the center server's ladder state: every team by id, a sorted rank view rebuilt on demand
 * from that map, the top-16 draw positions and fixed positions per team. New teams enter through
 * addOrUpdateLadderTeam, which also puts them into the rank set. The rank set sorts by fields that
 * change on the team, so a team must be removed before its score, win count or failed flag changes
 * and added back after; the other way is to call resetLadderRank. updateTop16RollOrder fills
 * positions 17..32 from the rank, and toTopTeamsInfo sends either the draw positions or the first
 * 16 ranked teams.
 */
package com.sh.game.entity.system;

import com.alibaba.fastjson.annotation.JSONField;
import com.sh.game.proto.LadderProtos;
import com.sh.game.system.crossServerLadder.LadderTeam;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.NavigableSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * 中心服天梯数据: 所有队伍, 排名, 16强抽签位置
 */
public class SystemCrossServerLadderData_LadderCenter extends SystemData {

	/** 未淘汰的在前, 再按本阶段积分、胜场降序, 队伍id保证不同队伍不相等 */
	private static final Comparator<LadderTeam> RANK_ORDER = Comparator.comparing(LadderTeam::isFailed)
			.thenComparing(LadderTeam::getCurrentScore, Comparator.reverseOrder())
			.thenComparing(LadderTeam::getCurrentWin, Comparator.reverseOrder())
			.thenComparingLong(LadderTeam::getTeamId);

	/**
	 * Team id to team; serialized through getAllTeams/setAllTeams, and the only source the rank
	 * set is rebuilt from.
	 */
	private Map<Long, LadderTeam> allTeams = new ConcurrentHashMap<>();

	/** 由 allTeams 重建, 不存库 */
	private NavigableSet<LadderTeam> ladderRank;

	/** 位置 1..16 已抽签, 17..32 为未抽签的16强(16+名次) */
	private ConcurrentSkipListMap<Integer, Long> top16RollOrder = new ConcurrentSkipListMap<>();

	/** teamId -> 指定位置 */
	private Map<Long, Integer> specialRollMap = new ConcurrentHashMap<>();

	/**
	 * Cleared by updateTop16RollOrder and reset; only setTop16RollDone sets it to true.
	 */
	private boolean top16RollDone;

	public LadderTeam getCenterTeam(long teamId) {
		// Returns null for an unknown team id.
		return allTeams.get(teamId);
	}

	/**
	 * 新队伍加入排名; 已有队伍只刷新资料, 保留比赛进度
	 */
	public LadderTeam addOrUpdateLadderTeam(LadderProtos.BattlefieTeamInfo info) {
		LadderTeam team = allTeams.get(info.getId());
		// An existing team keeps its rank entry: update changes only name, server, leader, value
		// and members, none of which RANK_ORDER reads, so no re-insert is needed.
		if (team != null) {
			team.update(info);
			return team;
		}
		team = new LadderTeam(info);
		allTeams.put(team.getTeamId(), team);
		// A new team has zero score and wins and is not failed, so among other fresh teams it
		// sorts by team id.
		addTeamToLadderRank(team);
		return team;
	}

	@JSONField(serialize = false, deserialize = false)
	public synchronized NavigableSet<LadderTeam> getLadderRank() {
		// ladderRank is null after construction, JSON load, setAllTeams, resetLadderRank and
		// reset; the first caller refills it from allTeams, and synchronized keeps two callers
		// from building it at once.
		if (ladderRank == null) {
			ladderRank = new ConcurrentSkipListSet<>(RANK_ORDER);
			ladderRank.addAll(allTeams.values());
		}
		return ladderRank;
	}

	public synchronized void removeTeamFromLadderRank(LadderTeam team) {
		getLadderRank().remove(team);
	}

	public synchronized void addTeamToLadderRank(LadderTeam team) {
		getLadderRank().add(team);
	}

	public synchronized void resetLadderRank() {
		// Needed after a team's sort fields changed while it was in the set, since the set may no
		// longer find that entry by comparison.
		ladderRank = null;
		getLadderRank();
	}

	public synchronized void reset() {
		allTeams.clear();
		ladderRank = null;
		top16RollOrder.clear();
		specialRollMap.clear();
		top16RollDone = false;
	}

	/**
	 * 未淘汰的前16名按排名放入 17..32, 等待抽签
	 */
	public synchronized void updateTop16RollOrder() {
		// Any earlier draw, positions 1..16 included, is dropped here.
		top16RollOrder.clear();
		int pos = 17;
		for (LadderTeam team : getLadderRank()) {
			// Failed teams sort last, so the first failed one ends the scan, and pos > 32 stops it
			// after 16 teams; with 10 surviving teams only positions 17..26 are filled.
			if (team.isFailed() || pos > 32) {
				break;
			}
			top16RollOrder.put(pos++, team.getTeamId());
		}
		top16RollDone = false;
	}

	public ConcurrentNavigableMap<Integer, Long> selectTop16RollOrder() {
		// Returns the live map, not a copy, so changes made through it show in the next
		// toTopTeamsInfo.
		return top16RollOrder;
	}

	public void addTop16RollOrder(int pos, long teamId) {
		top16RollOrder.put(pos, teamId);
	}

	public void removeTop16RollOrder(int key) {
		top16RollOrder.remove(key);
	}

	/**
	 * 有抽签位置时发对阵表里的队伍, 否则发排名前16
	 */
	public LadderProtos.TopTeamsInfo toTopTeamsInfo(int status) {
		LadderProtos.TopTeamsInfo.Builder builder = LadderProtos.TopTeamsInfo.newBuilder().setStatus(status);
		// With no draw list yet, the first 16 ranked teams are sent; failed teams are included
		// when fewer than 16 survive.
		if (top16RollOrder.isEmpty()) {
			int count = 0;
			for (LadderTeam team : getLadderRank()) {
				if (count++ >= 16) {
					break;
				}
				builder.addTeams(team.toTeamStatusInfo());
			}
		} else {
			// Entries go out by ascending position, drawn 1..16 before undrawn 17..32; a position
			// whose team id is not in allTeams still gets its roll entry but no team info.
			for (Map.Entry<Integer, Long> entry : top16RollOrder.entrySet()) {
				builder.addRollOrder(LadderProtos.LadderRollPos.newBuilder().setPos(entry.getKey()).setTeamId(entry.getValue()));
				LadderTeam team = allTeams.get(entry.getValue());
				if (team != null) {
					builder.addTeams(team.toTeamStatusInfo());
				}
			}
		}
		return builder.build();
	}

	@JSONField(serialize = false, deserialize = false)
	public Collection<Integer> getSpecialPos() {
		return specialRollMap.values();
	}

	public Map<Long, LadderTeam> getAllTeams() {
		return allTeams;
	}

	public synchronized void setAllTeams(Map<Long, LadderTeam> allTeams) {
		// Copies the map and drops the rank set so that it is rebuilt from the new teams.
		this.allTeams = new ConcurrentHashMap<>(allTeams);
		this.ladderRank = null;
	}

	public Map<Integer, Long> getTop16RollOrder() {
		return top16RollOrder;
	}

	public void setTop16RollOrder(Map<Integer, Long> top16RollOrder) {
		// Copying into a skip-list map keeps positions sorted whatever map type the JSON loader
		// passes in.
		this.top16RollOrder = new ConcurrentSkipListMap<>(top16RollOrder);
	}

	public Map<Long, Integer> getSpecialRollMap() {
		return specialRollMap;
	}

	public void setSpecialRollMap(Map<Long, Integer> specialRollMap) {
		this.specialRollMap = new ConcurrentHashMap<>(specialRollMap);
	}

	public boolean isTop16RollDone() {
		return top16RollDone;
	}

	public void setTop16RollDone(boolean top16RollDone) {
		this.top16RollDone = top16RollDone;
	}
}
