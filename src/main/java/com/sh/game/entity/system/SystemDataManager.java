package com.sh.game.entity.system;

import com.alibaba.fastjson.JSON;
import com.sh.common.jdbc.JdbcTemplate;
import com.sh.game.cache.CacheManager;
import com.sh.game.util.IDUtil;
import com.sh.game.util.JdbcUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One system-data object per class: loaded from the game DB on first use, or created (and
 * saved with the next persist) when there is no row. Each is registered in CacheManager.
 */
public class SystemDataManager {

    private static final Logger log = LoggerFactory.getLogger(SystemDataManager.class);

    private static final SystemDataManager INSTANCE = new SystemDataManager();

    private static final String SELECT_SQL = "SELECT id, data FROM system_data WHERE className = ?";

    private final Map<Class<?>, SystemData> datas = new ConcurrentHashMap<>();

    public static SystemDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the object of that class, or null when the game DB could not be read
     */
    public <T extends SystemData> T getSystemData(Class<T> clazz) {
        SystemData data = datas.get(clazz);
        return clazz.cast(data != null ? data : load(clazz));
    }

    private synchronized SystemData load(Class<? extends SystemData> clazz) {
        SystemData data = datas.get(clazz);
        if (data != null) {
            return data;
        }
        try {
            JdbcTemplate template = JdbcUtil.gameDb();
            if (template != null) {
                data = template.query(SELECT_SQL, rs -> {
                    SystemData d = JSON.parseObject(rs.getString("data"), clazz);
                    d.setId(rs.getLong("id"));
                    return d;
                }, clazz.getName());
            }
            boolean created = data == null;
            if (created) {
                data = clazz.getDeclaredConstructor().newInstance();
                data.setId(IDUtil.getNewId());
            }
            datas.put(clazz, data);
            CacheManager.getInstance().register(data);
            if (created) {
                CacheManager.getInstance().update(data.getId());
            }
            log.info("system data {} {}, id={}", clazz.getSimpleName(), created ? "created" : "loaded", data.getId());
            return data;
        } catch (Exception e) {
            log.error("system data " + clazz.getName() + " load failed", e);
            return null;
        }
    }
}
