/*
 * Stores the local ladder phase and its start time; both setters are called together on each phase
 * update.
 */
package com.sh.game.entity.system;

/**
 * 按活动时间表算出的天梯阶段(0, 1..18)及其开始时间, 由 LadderLocalManager 的定时任务维护
 */
public class SystemCrossServerLadderData_Local extends SystemData {

	/**
	 * 0 before the first window, odd while a window is open, even after it closes.
	 */
	private int status;

	/** 当前阶段开始时间(ms) */
	private long phaseStartTime;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getPhaseStartTime() {
		return phaseStartTime;
	}

	public void setPhaseStartTime(long phaseStartTime) {
		this.phaseStartTime = phaseStartTime;
	}
}
