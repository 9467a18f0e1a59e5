package com.sh.game.entity.factory;

import com.alibaba.fastjson.JSON;
import com.sh.common.jdbc.JdbcTemplate;
import com.sh.game.entity.system.SystemData;
import com.sh.game.util.JdbcUtil;

/**
 * Writes system data to the game DB table system_data, one row per class. Without a game DB
 * pool (server type 4) nothing is written.
 */
public class SystemDataPersistFactory {

    private static final String SAVE_SQL = "INSERT INTO system_data (id, className, data) VALUES (?, ?, ?) "
            + "ON DUPLICATE KEY UPDATE id = VALUES(id), data = VALUES(data)";

    public void persist(SystemData data) {
        JdbcTemplate template = JdbcUtil.gameDb();
        if (template != null) {
            template.update(SAVE_SQL, data.getId(), data.getClass().getName(), JSON.toJSONString(data));
        }
    }
}
