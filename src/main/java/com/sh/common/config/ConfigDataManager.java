package com.sh.common.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sh.game.config.model.EventTableConfig;
import com.sh.game.config.model.InstanceConfig;
import com.sh.game.config.model.OpenConfig;
import com.sh.game.config.model.SlgResourceConfig;
import com.sh.game.config.model.SundryConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Config tables read from a folder: one JSON array per model class in &lt;SimpleName&gt;.json,
 * rows keyed by their id. A (re)load builds all tables first and then swaps them in, so a broken
 * file leaves the previous tables in place.
 */
public class ConfigDataManager {

    private static final Logger log = LoggerFactory.getLogger(ConfigDataManager.class);

    private static final ConfigDataManager INSTANCE = new ConfigDataManager();

    private static final Class<?>[] MODELS = {InstanceConfig.class, EventTableConfig.class, OpenConfig.class,
            SlgResourceConfig.class, SundryConfig.class};

    private volatile Map<Class<?>, Map<Object, Object>> tables = new HashMap<>();

    public static ConfigDataManager getInstance() {
        return INSTANCE;
    }

    public void init(String path) throws IOException {
        tables = load(path);
    }

    public void reload(String path) throws IOException {
        tables = load(path);
        log.info("config reloaded from {}", path);
    }

    /**
     * @return the row of that class with that id, or null
     */
    @SuppressWarnings("unchecked")
    public <T> T getById(Class<T> clazz, Object id) {
        Map<Object, Object> table = tables.get(clazz);
        return table == null || id == null ? null : (T) table.get(key(id));
    }

    private static Map<Class<?>, Map<Object, Object>> load(String path) throws IOException {
        Map<Class<?>, Map<Object, Object>> result = new HashMap<>();
        for (Class<?> clazz : MODELS) {
            Map<Object, Object> table = new HashMap<>();
            result.put(clazz, table);
            Path file = Paths.get(path, clazz.getSimpleName() + ".json");
            if (!Files.exists(file)) {
                log.warn("config file missing: {}", file);
                continue;
            }
            JSONArray rows = JSON.parseArray(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            for (int i = 0; i < rows.size(); i++) {
                JSONObject row = rows.getJSONObject(i);
                table.put(key(row.get("id")), row.toJavaObject(clazz));
            }
            log.info("config {} loaded, {} rows", clazz.getSimpleName(), table.size());
        }
        return result;
    }

    /** Numeric ids are keyed as Integer, others as their text. */
    private static Object key(Object id) {
        return id instanceof Number ? ((Number) id).intValue() : String.valueOf(id);
    }
}
