package com.sh.game.util;

import com.sh.common.jdbc.JdbcTemplate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Game DB templates by server id.
 */
public final class DruidDBPoolManager {

    private static final Map<Integer, JdbcTemplate> TEMPLATES = new ConcurrentHashMap<>();

    private DruidDBPoolManager() {
    }

    public static void add(int serverId, JdbcTemplate template) {
        TEMPLATES.put(serverId, template);
    }

    /**
     * The template of this server id, or null if none.
     */
    public static JdbcTemplate get(int serverId) {
        return TEMPLATES.get(serverId);
    }
}
