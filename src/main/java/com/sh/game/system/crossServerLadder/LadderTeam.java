/*
 * Holds one ladder team: profile data copied from the game server's report, overall progress
 * (status and failed flag), its current game placement, counters for the phase and betting
 * figures. update replaces profile and members and leaves progress alone. updateResult adds one
 * game to the phase counters and may eliminate the team in champion phases. onClearStatus resets
 * those counters for the next phase. failed, currentScore and currentWin are sort keys of the
 * center rank set, so the team must be out of that set while they change.
 */
package com.sh.game.system.crossServerLadder;

import com.alibaba.fastjson.annotation.JSONField;
import com.sh.game.proto.LadderProtos;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 天梯队伍, 保存在中心服天梯数据里. currentXxx 与 fightCount 是本阶段的计数, 阶段结算时清零.
 */
public class LadderTeam {

	/** 冠军赛(11..17)每阶段五局三胜, 输满这么多局即淘汰 */
	private static final int CHAMPION_LOSES = 3;

	private long teamId;
	private String name = "";
	private int serverId;
	private long leaderId;
	private int nbValue;
	/** key=roleId */
	private Map<Long, LadderTeamMember> members = new LinkedHashMap<>();

	/** 队伍进度, 取值见 LadderLocalManager.getBattleStatus, 0=未结算过 */
	private int status;
	/**
	 * Once set, the team sorts behind every surviving team in the center rank and ends the top-16
	 * fill.
	 */
	private boolean failed;
	/**
	 * Non-zero while the team is in a game; isGaming reads only this.
	 */
	private long gameId;
	private int mapServerId;
	private long lastFightTime;

	/**
	 * Counts every game recorded this phase: wins, losses and games with no winner.
	 */
	private int fightCount;
	private int currentWin;
	private int currentScore;
	/** 本阶段每局结果: 1胜 2负 3无胜方 */
	private List<Integer> currentBattleHistory = new ArrayList<>();

	private int odds;
	private int odds2;
	/**
	 * Added to by updateTotalBets; onClearStatus leaves it unchanged.
	 */
	private int totalBets;

	/** 匹配时的临时下标 */
	private transient int index;

	/**
	 * Used by JSON loading; fields keep their defaults until the loader sets them.
	 */
	public LadderTeam() {
	}

	public LadderTeam(LadderProtos.BattlefieTeamInfo info) {
		// teamId is set only here and never by update, so a later report cannot move the team to
		// another id.
		this.teamId = info.getId();
		update(info);
	}

	/**
	 * 刷新游戏服上报的队伍资料, 比赛进度不变
	 */
	public void update(LadderProtos.BattlefieTeamInfo info) {
		this.name = info.getTeamName();
		this.serverId = info.getServerId();
		this.leaderId = info.getLeaderId();
		this.nbValue = info.getNbValue();
		// Members are rebuilt in report order; a role id repeated in the report keeps its first
		// position but takes the last entry's data.
		Map<Long, LadderTeamMember> map = new LinkedHashMap<>();
		for (LadderProtos.LadderTeamMemberInfo m : info.getMembersList()) {
			map.put(m.getRoleId(), new LadderTeamMember(m));
		}
		// The map is replaced in one assignment rather than edited in place.
		this.members = map;
	}

	/**
	 * 记录一局结果. realStatus 为奇数阶段, win: 1胜 2负 3无胜方.
	 * 冠军赛中输满三局的队伍直接淘汰.
	 */
	public void updateResult(int realStatus, int win, int score) {
		// Every call counts as one game whatever the result, and the score is added even on a
		// loss.
		fightCount++;
		currentScore += score;
		if (win == 1) {
			currentWin++;
		}
		// The history list is copied and replaced rather than appended in place, so a list handed
		// out earlier by getCurrentBattleHistory keeps its old contents.
		List<Integer> history = new ArrayList<>(currentBattleHistory);
		history.add(win);
		currentBattleHistory = history;
		// Example: in phase 13 a history of 2,1,2,2 has three losses, so the team fails with
		// status getBattleStatus(14).getSecond() = -5. A team that has already failed is not
		// marked again, and phases below 11 never eliminate here.
		if (realStatus >= 11 && !failed
				&& currentBattleHistory.stream().filter(w -> w == 2).count() >= CHAMPION_LOSES) {
			failed = true;
			status = LadderLocalManager.getInstance().getBattleStatus(realStatus + 1).getSecond();
		}
	}

	/**
	 * 阶段结算后清除本阶段的计数
	 */
	public void onClearStatus(int status) {
		// Only the four per-phase counters are reset; status, failed, game placement and betting
		// fields carry over.
		fightCount = 0;
		currentWin = 0;
		currentScore = 0;
		currentBattleHistory = new ArrayList<>();
	}

	public void updateTotalBets(int add) {
		totalBets += add;
	}

	public int size() {
		// Counts all members, whether fighting or not.
		return members.size();
	}

	public long totalNbValue() {
		// Sums each member's own value, which can differ from the team-level nbValue; a long total
		// keeps the sum from overflowing int.
		long total = 0;
		for (LadderTeamMember m : members.values()) {
			total += m.getNbValue();
		}
		return total;
	}

	@JSONField(serialize = false)
	public boolean isGaming() {
		return gameId != 0;
	}

	public LadderProtos.UpdateLadderTeamStatusInfo toTeamStatusInfo() {
		// leaderId, members, nbValue and lastFightTime are not sent; the builder copies the
		// history into the message.
		return LadderProtos.UpdateLadderTeamStatusInfo.newBuilder().setTeamId(teamId).setName(name)
				.setServerId(serverId).setStatus(status).setFailed(failed).setGameId(gameId)
				.setMapServerId(mapServerId).setFightCount(fightCount).setCurrentWin(currentWin)
				.setCurrentScore(currentScore).addAllHistory(currentBattleHistory).setOdds(odds)
				.setOdds2(odds2).setTotalBets(totalBets).build();
	}

	@Override
	public String toString() {
		return "LadderTeam{teamId=" + teamId + ", name=" + name + ", serverId=" + serverId + ", status=" + status
				+ ", failed=" + failed + ", gameId=" + gameId + ", mapServerId=" + mapServerId + ", fightCount="
				+ fightCount + ", currentWin=" + currentWin + ", currentScore=" + currentScore + "}";
	}

	public long getTeamId() {
		return teamId;
	}

	public void setTeamId(long teamId) {
		this.teamId = teamId;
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

	public long getLeaderId() {
		return leaderId;
	}

	public void setLeaderId(long leaderId) {
		this.leaderId = leaderId;
	}

	public int getNbValue() {
		return nbValue;
	}

	public void setNbValue(int nbValue) {
		this.nbValue = nbValue;
	}

	public Map<Long, LadderTeamMember> getMembers() {
		return members;
	}

	public void setMembers(Map<Long, LadderTeamMember> members) {
		this.members = members;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public long getGameId() {
		return gameId;
	}

	public void setGameId(long gameId) {
		this.gameId = gameId;
	}

	public int getMapServerId() {
		return mapServerId;
	}

	public void setMapServerId(int mapServerId) {
		this.mapServerId = mapServerId;
	}

	public long getLastFightTime() {
		return lastFightTime;
	}

	public void setLastFightTime(long lastFightTime) {
		this.lastFightTime = lastFightTime;
	}

	public int getFightCount() {
		return fightCount;
	}

	public void setFightCount(int fightCount) {
		this.fightCount = fightCount;
	}

	public int getCurrentWin() {
		return currentWin;
	}

	public void setCurrentWin(int currentWin) {
		this.currentWin = currentWin;
	}

	public int getCurrentScore() {
		return currentScore;
	}

	public void setCurrentScore(int currentScore) {
		this.currentScore = currentScore;
	}

	public List<Integer> getCurrentBattleHistory() {
		return currentBattleHistory;
	}

	public void setCurrentBattleHistory(List<Integer> currentBattleHistory) {
		this.currentBattleHistory = currentBattleHistory;
	}

	public int getOdds() {
		return odds;
	}

	public void setOdds(int odds) {
		this.odds = odds;
	}

	public int getOdds2() {
		return odds2;
	}

	public void setOdds2(int odds2) {
		this.odds2 = odds2;
	}

	public int getTotalBets() {
		return totalBets;
	}

	public void setTotalBets(int totalBets) {
		this.totalBets = totalBets;
	}

	@JSONField(serialize = false)
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
