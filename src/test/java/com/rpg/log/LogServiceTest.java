/*
 * Checks that LogService, once set up from the log database properties, writes a submitted
 * LadderBetLog as a row of ladderbetlog, which is read back through a separate JdbcTemplate.
 */
package com.rpg.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sh.common.jdbc.DruidConnectionPool;
import com.sh.common.jdbc.JdbcTemplate;
import com.sh.game.log.LadderBetLog;

import org.junit.jupiter.api.Test;

class LogServiceTest {

    /** A submitted log object lands as a row of its class's table. */
    @Test
    void submittedRowLandsInItsTable() throws Exception {
        // A fixed base plus the nanosecond clock modulo one million, so each run looks for its own
        // teamId.
        long teamId = 49000000000L + System.nanoTime() % 1000000;
        JdbcTemplate db = new JdbcTemplate(new DruidConnectionPool("config/db-log.properties"));
        LogService.init("config/db-log.properties", 1, 2);
        LogService.submit(new LadderBetLog(0, teamId, 1, 5, 120, 10));

        String sql = "SELECT CONCAT(roleId, ',', `type`, ',', totalBets, ',', odds, ',', `status`, ',', `time` IS NOT NULL) FROM ladderbetlog WHERE teamId = ?";
        String row = null;
        // Polls every 100 ms for up to 10 s, because the row may appear only later; row stays null
        // if it never does.
        for (long end = System.currentTimeMillis() + 10000; row == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
            row = db.query(sql, rs -> rs.getString(1), teamId);
        }
        db.update("DELETE FROM ladderbetlog WHERE teamId = ?", teamId);
        assertEquals("0,1,5,120,10,1", row);
    }
}
