/*
 * Holds one member's role id, value and fight flag from the game server's report, and turns the
 * member into the group entry used when the team plays a 3v3 game.
 */
package com.sh.game.system.crossServerLadder;

import com.sh.game.proto.CrossServer3v3Protos;
import com.sh.game.proto.LadderProtos;

/**
 * 天梯队伍成员
 */
public class LadderTeamMember {

	private long roleId;

	private int nbValue;

	/** 是否出战, 只有出战成员进入战斗 */
	private boolean fight;

	public LadderTeamMember() {
	}

	public LadderTeamMember(LadderProtos.LadderTeamMemberInfo info) {
		this.roleId = info.getRoleId();
		this.nbValue = info.getNbValue();
		this.fight = info.getFight();
	}

	/**
	 * 队伍即分组: groupId 与 teamId 都是队伍id
	 */
	public CrossServer3v3Protos.GroupIdInfo toGroupIdInfo(LadderTeam team) {
		// isLeader compares this role id with the team's leaderId; with leaderId 7, only a member
		// whose roleId is 7 is flagged.
		return CrossServer3v3Protos.GroupIdInfo.newBuilder().setGroupId(team.getTeamId()).setRoleId(roleId)
				.setTeamId(team.getTeamId()).setIsLeader(roleId == team.getLeaderId()).build();
	}

	public long getRoleId() {
		return roleId;
	}

	public void setRoleId(long roleId) {
		this.roleId = roleId;
	}

	public int getNbValue() {
		return nbValue;
	}

	public void setNbValue(int nbValue) {
		this.nbValue = nbValue;
	}

	public boolean isFight() {
		return fight;
	}

	public void setFight(boolean fight) {
		this.fight = fight;
	}
}
