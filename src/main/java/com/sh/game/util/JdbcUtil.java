/*
 * Runs JDBC update and query calls against this server's game database. The template is found by
 * taking the server id from the process option and looking it up in DruidDBPoolManager. The three
 * public helpers go through template(), which fails fast when no pool is registered, while
 * gameDb() lets callers test whether a pool exists.
 */
package com.sh.game.util;

import com.sh.common.jdbc.JdbcTemplate;
import com.sh.common.jdbc.RowMapper;
import com.sh.game.world.ApplicationContext;
import com.sh.game.world.ServerOption;

import java.util.List;

/**
 * The JdbcTemplate calls on this server's game DB.
 */
public final class JdbcUtil {

    private JdbcUtil() {
    }

    /**
     * @return the game DB of this server, or null when it has none
     */
    public static JdbcTemplate gameDb() {
        ServerOption option = ApplicationContext.getInstance().getOption();
        // Returns null both before ApplicationContext.init has run and when no template was added
        // for this server id.
        return option == null ? null : DruidDBPoolManager.get(option.getServerId());
    }

    private static JdbcTemplate template() {
        JdbcTemplate template = gameDb();
        if (template == null) {
            // Turns a missing pool into an immediate error, so no helper ever calls a method on a
            // null template.
            throw new IllegalStateException("no game db pool for this server");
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
