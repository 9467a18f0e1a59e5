/*
 * Keeps registered system data in memory by id and writes it through a SystemDataPersistFactory.
 * init must run before registerPersistTask, because scheduling uses the executor that init
 * creates. After that, persistDirty runs on the single daemon thread, first after 5 s and then 5 s
 * after each run ends. store() and persistDirty are synchronized, so they never write at the same
 * time. A failed write re-marks its id, so the next run retries it.
 */
package com.sh.game.cache;

import com.sh.game.entity.factory.SystemDataPersistFactory;
import com.sh.game.entity.system.SystemData;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered system data by id. update(id) marks one dirty; the persist task writes the dirty
 * ones every few seconds and store() writes all of them at once.
 */
public class CacheManager {

    private static final Logger log = LoggerFactory.getLogger(CacheManager.class);

    private static final CacheManager INSTANCE = new CacheManager();

    private static final long PERSIST_PERIOD_SECONDS = 5;

    private final Map<Long, SystemData> caches = new ConcurrentHashMap<>();

    private final Set<Long> dirty = ConcurrentHashMap.newKeySet();

    private ScheduledExecutorService executor;

    private ScheduledFuture<?> persistTask;

    private volatile SystemDataPersistFactory factory;

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "cache-persist");
                t.setDaemon(true);
                return t;
            });
        }
    }

    public synchronized void registerPersistTask(SystemDataPersistFactory factory) {
        this.factory = factory;
        // A repeated call only swaps the factory; the task is scheduled just once.
        if (persistTask == null) {
            persistTask = executor.scheduleWithFixedDelay(this::persistDirty, PERSIST_PERIOD_SECONDS,
                    PERSIST_PERIOD_SECONDS, TimeUnit.SECONDS);
        }
    }

    public void register(SystemData data) {
        caches.put(data.getId(), data);
    }

    public void update(long id) {
        // Repeated marks collapse in the set. An id that is marked but never registered is dropped
        // at the next run without any write.
        dirty.add(id);
    }

    /** Writes every registered object now, on the calling thread. */
    public synchronized void store() {
        for (SystemData data : caches.values()) {
            // The mark is removed before the write, so a failing persist can re-add it.
            dirty.remove(data.getId());
            persist(data);
        }
    }

    private synchronized void persistDirty() {
        // Iterating a snapshot keeps ids added during the loop for the next run. Removing each id
        // before its write means an update that arrives mid-write re-marks it and is not lost.
        for (Long id : new ArrayList<>(dirty)) {
            dirty.remove(id);
            SystemData data = caches.get(id);
            if (data != null) {
                persist(data);
            }
        }
    }

    private void persist(SystemData data) {
        SystemDataPersistFactory f = factory;
        if (f == null) {
            // With no factory set, the object is not written. Callers have already removed its
            // dirty mark, so it is not retried.
            return;
        }
        try {
            f.persist(data);
        } catch (Exception e) {
            // Re-marking makes the next scheduled run retry. If the DB stays down, the object is
            // retried and logged every 5 s.
            dirty.add(data.getId());
            log.error("persist " + data.getClass().getSimpleName() + " id=" + data.getId() + " failed", e);
        }
    }
}
