/*
 * Records a bet amount against one ladder team on the center server. The constructor loads the
 * center ladder data and resolves the team, throwing RpgException if either is absent. doProcess
 * then checks the center status and, for a team that has not failed, adds the value to its total
 * bets and updates the cache entry for the data.
 */
package com.sh.centerServer.ladderCenter.processors;

import com.sh.centerServer.ladderCenter.LadderCenterManager;
import com.sh.game.cache.CacheManager;
import com.sh.game.entity.system.SystemCrossServerLadderData_LadderCenter;
import com.sh.game.entity.system.SystemDataManager;
import com.sh.game.system.RpgException;
import com.sh.game.system.crossServerLadder.LadderTeam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BetCenterProcessor_GameToCenter {
    private static final Logger log = LoggerFactory.getLogger(BetCenterProcessor_GameToCenter.class);
    private LadderTeam ladderTeam;
    private SystemCrossServerLadderData_LadderCenter data;
    private int addValue;

    private BetCenterProcessor_GameToCenter(long teamId, int value) {
        log.error("中心服记录投注信息 team=null, teamId={} value={}", teamId, value);
        this.addValue = value;
        this.data = SystemDataManager.getInstance().getSystemData(SystemCrossServerLadderData_LadderCenter.class);
        if (this.data == null) {
            throw new RpgException("数据错误");
        } else {
            this.ladderTeam = this.data.getAllTeams().get(teamId);
            if (this.ladderTeam == null) {
                throw new RpgException("数据错误");
            }
        }
    }

    /**
     * Each call builds a fresh processor, so nothing is carried between calls apart from the
     * manager singletons.
     */
    public static void process(long teamId, int value) {
        new BetCenterProcessor_GameToCenter(teamId, value).doProcess();
    }

    private void doProcess() {
        int status = LadderCenterManager.getInstance().getStatus();
        // A status outside 9 to 17 is logged and the bet is not recorded.
        if (status < 9 || status > 17) {
            log.error("中心服记录投注信息 不是16强阶段");
            return;
        }
        // A failed team is only logged, and its bet total stays unchanged.
        if (this.ladderTeam.isFailed()) {
            log.error("中心服记录投注信息 team失败 team={}", this.ladderTeam);
        } else {
            this.ladderTeam.updateTotalBets(this.addValue);
            // Called after the team update so that the cache entry keyed by the data id reflects
            // the new total.
            CacheManager.getInstance().update(this.data.getId());
            log.error("中心服记录投注信息 Success");
        }
    }
}
