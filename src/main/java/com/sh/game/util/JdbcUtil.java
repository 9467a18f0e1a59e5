package com.sh.game.util;

import com.sh.common.jdbc.JdbcTemplate;
import com.sh.common.jdbc.RowMapper;
import com.sh.game.world.ApplicationContext;

import java.util.List;

/**
 * The JdbcTemplate calls on this server's game DB.
 */
public final class JdbcUtil {

    private JdbcUtil() {
    }

    private static JdbcTemplate template() {
        int serverId = ApplicationContext.getInstance().getOption().getServerId();
        JdbcTemplate template = DruidDBPoolManager.get(serverId);
        if (template == null) {
            throw new IllegalStateException("no game db pool for server " + serverId);
        }
        return template;
    }

    public static int update(String sql, Object... args) {
        return template().update(sql, args);
    }

    public static <T> T query(String sql, RowMapper<T> mapper, Object... args) {
        return template().query(sql, mapper, args);
    }

    public static <T> List<T> queryList(String sql, RowMapper<T> mapper, Object... args) {
        return template().queryList(sql, mapper, args);
    }
}
