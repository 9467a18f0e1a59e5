package com.rpg.log;

import com.sh.common.jdbc.DruidConnectionPool;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes log objects to the log DB asynchronously. Each log class has its own table, named by its
 * simple class name in lower case, with a column per instance field and a time column.
 */
public class LogService {

    private static final Logger log = LoggerFactory.getLogger(LogService.class);

    private static final Map<Class<?>, LogTable> TABLES = new ConcurrentHashMap<>();

    private static DruidConnectionPool pool;

    private static ExecutorService writers;

    /**
     * @param dbConfigPath Druid properties file of the log DB (url, username, password)
     * @param threads      writer threads
     * @param maxActive    not used: the writer threads bound the connections in use
     */
    public static synchronized void init(String dbConfigPath, int threads, int maxActive) throws Exception {
        if (writers != null) {
            return;
        }
        pool = new DruidConnectionPool(dbConfigPath);
        AtomicInteger n = new AtomicInteger();
        writers = Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, "log-writer-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    /** Queues one row for its table, stamped with the current time. */
    public static void submit(Object row) {
        ExecutorService w = writers;
        if (w == null) {
            log.warn("LogService not initialised, dropped {}", row.getClass().getSimpleName());
            return;
        }
        Timestamp time = new Timestamp(System.currentTimeMillis());
        w.execute(() -> write(row, time));
    }

    private static void write(Object row, Timestamp time) {
        LogTable table = TABLES.computeIfAbsent(row.getClass(), LogTable::new);
        try (Connection con = pool.getConnection(); PreparedStatement ps = con.prepareStatement(table.sql)) {
            int i = 1;
            for (Field f : table.fields) {
                ps.setObject(i++, f.get(row));
            }
            ps.setTimestamp(i, time);
            ps.executeUpdate();
        } catch (Exception e) {
            log.error("log write failed, table=" + table.name, e);
        }
    }

    private static final class LogTable {

        final String name;

        final List<Field> fields = new ArrayList<>();

        final String sql;

        LogTable(Class<?> clazz) {
            name = clazz.getSimpleName().toLowerCase();
            StringBuilder cols = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            for (Field f : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
                cols.append('`').append(f.getName()).append("`, ");
                marks.append("?, ");
            }
            sql = "INSERT INTO `" + name + "` (" + cols + "`time`) VALUES (" + marks + "?)";
        }
    }
}
