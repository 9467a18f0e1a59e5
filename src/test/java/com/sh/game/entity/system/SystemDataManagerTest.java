/*
 * Checks that system data objects reach the system_data table through the cache manager: by the
 * periodic persist task after update(), and at once by store(). It also checks that a new
 * SystemDataManager loads the stored value and the same id. It then checks that on a type 4 server
 * the data is kept in memory and not written. The test swaps the global ServerOption per server id
 * and registers a database pool for 49006. At the end it removes its rows, its cache entries and
 * its option.
 */
package com.sh.game.entity.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSON;
import com.sh.common.jdbc.DruidConnectionPool;
import com.sh.common.jdbc.JdbcTemplate;
import com.sh.game.cache.CacheManager;
import com.sh.game.entity.factory.SystemDataPersistFactory;
import com.sh.game.util.DruidDBPoolManager;
import com.sh.game.world.ApplicationContext;
import com.sh.game.world.ServerOption;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SystemDataManagerTest {

    /**
     * Rows are keyed by the data class's full name.
     */
    private static final String SELECT = "SELECT data FROM system_data WHERE className = ?";

    /**
     * Used with the prefix Outer$%, so only rows of this test's nested classes are deleted.
     */
    private static final String DELETE = "DELETE FROM system_data WHERE className LIKE ?";

    /**
     * Minimal system data with one int; its stored JSON is read back through the value key.
     */
    public static class Counter extends SystemData {
        private int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * A separate class, so a row for it, if one were written, is told apart from Counter's.
     */
    public static class NoDbCounter extends Counter {
    }

    /** Dirty data is written by the persist task; store() writes at once; a fresh load reads it back. */
    @Test
    void systemDataSurvivesStoreAndFreshLoad() throws Exception {
        ServerOption old = ApplicationContext.getInstance().getOption();
        JdbcTemplate db = new JdbcTemplate(new DruidConnectionPool("config/db-game.properties"));
        // Clears leftovers of an earlier run so the polling below cannot see an old 7.
        db.update(DELETE, SystemDataManagerTest.class.getName() + "$%");
        use(49006);
        DruidDBPoolManager.add(49006, db);
        CacheManager.getInstance().init();
        CacheManager.getInstance().registerPersistTask(new SystemDataPersistFactory());
        Counter data = null;
        NoDbCounter memory = null;
        try {
            data = new SystemDataManager().getSystemData(Counter.class);
            data.setValue(7);
            // Marks the object dirty; the persist task writes it later, so the loop polls the
            // table every 200 ms for up to 15 s.
            CacheManager.getInstance().update(data.getId());
            long end = System.currentTimeMillis() + 15000;
            while (stored(db, Counter.class) != 7 && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
            assertEquals(7, stored(db, Counter.class));

            data.setValue(9);
            // store() writes without waiting for the task; a new manager must then load 9 from the
            // table.
            CacheManager.getInstance().store();
            Counter loaded = new SystemDataManager().getSystemData(Counter.class);
            assertEquals(9, loaded.getValue());
            assertEquals(data.getId(), loaded.getId());

            // without a game DB (type 4) it lives in memory only
            use(49004);
            memory = new SystemDataManager().getSystemData(NoDbCounter.class);
            memory.setValue(3);
            CacheManager.getInstance().store();
            // stored() treats a null query result as no row, so null here means nothing was
            // written for NoDbCounter.
            assertNull(db.query(SELECT, rs -> 1, NoDbCounter.class.getName()));
        } finally {
            forget(data, memory);
            db.update(DELETE, SystemDataManagerTest.class.getName() + "$%");
            ApplicationContext.getInstance().init(old);
        }
    }

    /** Unregisters the test objects, so that later store() calls of other tests do not write them. */
    private static void forget(SystemData... datas) throws Exception {
        // Reaches the private caches map by reflection; its entries are removed by data id.
        Field f = CacheManager.class.getDeclaredField("caches");
        f.setAccessible(true);
        for (SystemData d : datas) {
            // Either object is null when the test failed before creating it.
            if (d != null) {
                ((Map<?, ?>) f.get(CacheManager.getInstance())).remove(d.getId());
            }
        }
    }

    /**
     * Value stored for class c, or -1 when there is no row.
     */
    private static int stored(JdbcTemplate db, Class<?> c) {
        Integer v = db.query(SELECT, rs -> JSON.parseObject(rs.getString("data")).getIntValue("value"), c.getName());
        return v == null ? -1 : v;
    }

    /**
     * Writes a temporary options file and installs it globally: 49004 gets type 4, any other id
     * type 6.
     */
    private static void use(int serverId) throws Exception {
        Path file = Files.createTempFile("center", ".properties");
        Files.writeString(file, "serverType=" + (serverId == 49004 ? 4 : 6) + "\nserverId=" + serverId + "\n");
        ServerOption option = new ServerOption();
        option.build(file.toString());
        ApplicationContext.getInstance().init(option);
    }
}
