/*
 * Works out the current ladder phase from today's event windows and stores it in the local ladder
 * system data. initScheduleTask starts a fixed-rate job that calls updatePhase every three seconds
 * from startup. Other code reads the phase start and elapsed time back from the same data object.
 * getBattleStatus maps an end-of-phase number to the advance and elimination codes that LadderTeam
 * stores.
 */
package com.sh.game.system.crossServerLadder;

import com.sh.commons.tuple.Tuple;
import com.sh.commons.tuple.TwoTuple;
import com.sh.game.entity.system.SystemCrossServerLadderData_Local;
import com.sh.game.entity.system.SystemDataManager;
import com.sh.game.system.instance.InstanceManager;
import com.sh.game.util.ScheduleUtil;
import com.sh.game.util.TimeUtil;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按活动时间表维护天梯阶段: 奇数阶段k的时间窗口是活动 2000+k (k=1,3..17),
 * 窗口内为k, 窗口结束后到下个窗口前为k+1, 17结束后到零点为18, 第一个窗口前为0.
 */
public class LadderLocalManager {

	private static final Logger log = LoggerFactory.getLogger(LadderLocalManager.class);

	private static final LadderLocalManager INSTANCE = new LadderLocalManager();

	private static final int EVENT_BASE = 2000;

	/** 刷新间隔(秒) */
	private static final int INTERVAL = 3;

	public static LadderLocalManager getInstance() {
		return INSTANCE;
	}

	private LadderLocalManager() {
	}

	public void initScheduleTask() {
		// Exceptions are caught inside the task because a fixed-rate task that throws is never run
		// again.
		ScheduleUtil.EVENT_DISPATCHER_EXECUTOR.scheduleAtFixedRate(() -> {
			try {
				updatePhase();
			} catch (Exception e) {
				log.error("Ladder phase update failed", e);
			}
		}, 0, INTERVAL, TimeUnit.SECONDS);
	}

	/**
	 * 由今天的时间窗口算出阶段及其开始时间, 写入本地天梯数据
	 */
	void updatePhase() {
		long now = System.currentTimeMillis();
		int status = 0;
		// Midnight today is the start of phase 0.
		long start = TimeUtil.getZeroClockTime(now);
		// Windows are checked in order and each one that has begun overwrites the result, so the
		// last begun window wins; a missing window is skipped. Example: after window 3 ends but
		// before window 5 opens, status is 4 and start is window 3's end.
		for (int k = 1; k <= 17; k += 2) {
			long[] window = InstanceManager.getInstance().getEventTimeToday(EVENT_BASE + k);
			if (window == null || now < window[0]) {
				continue;
			}
			if (now < window[1]) {
				status = k;
				start = window[0];
			} else {
				status = k + 1;
				start = window[1];
			}
		}
		SystemCrossServerLadderData_Local data = localData();
		if (data.getStatus() != status) {
			log.info("Ladder phase {} -> {}, start={}", data.getStatus(), status, start);
		}
		data.setPhaseStartTime(start);
		data.setStatus(status);
	}

	/**
	 * 当前阶段已进行的毫秒数
	 */
	public long getCurrentPassTime() {
		return System.currentTimeMillis() - currentPhaseStartTime();
	}

	public long currentPhaseStartTime() {
		return localData().getPhaseStartTime();
	}

	/**
	 * 结束阶段 6..18 结算时写入队伍的状态 (晋级, 淘汰): 第n轮(6为1 .. 18为7)晋级为n, 淘汰为-n, 0为未结算
	 */
	public TwoTuple<Integer, Integer> getBattleStatus(int status) {
		// Example: status 6 gives round 1 and (1, -1); status 18 gives round 7 and (7, -7). The
		// input is not checked, so status 4 yields round 0.
		int round = status / 2 - 2;
		return Tuple.tuple(round, -round);
	}

	private SystemCrossServerLadderData_Local localData() {
		return SystemDataManager.getInstance().getSystemData(SystemCrossServerLadderData_Local.class);
	}
}
