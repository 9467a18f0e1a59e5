package com.sh.game.util;

import com.sh.world.executor.KeyedExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's shared executors. Their threads are daemons; the network threads keep the process alive.
 */
public final class ScheduleUtil {

    private static final Logger log = LoggerFactory.getLogger(ScheduleUtil.class);

    /** Runs the Driver queues, one lane per driver key. */
    public static final KeyedExecutor STAGE_COMMON_DRIVER_EXECUTOR = new KeyedExecutor("stage-driver", 2);

    /** Messages handled outside the driver, keyed by the receiving IO thread. */
    public static final KeyedExecutor CROSS_SERVER_CLIENT_EXECUTOR =
            new KeyedExecutor("cross-server-client", Math.max(4, Runtime.getRuntime().availableProcessors()));

    public static final ScheduledExecutorService EVENT_DISPATCHER_EXECUTOR =
            Executors.newScheduledThreadPool(2, factory("event-dispatcher"));

    public static final ExecutorService cachedThreadPool = Executors.newCachedThreadPool(factory("cached-pool"));

    private ScheduleUtil() {
    }

    /**
     * Runs the task once after the delay on the event dispatcher; a failure is logged.
     */
    public static ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
        return EVENT_DISPATCHER_EXECUTOR.schedule(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                log.error("scheduled task failed", t);
            }
        }, delay, unit);
    }

    private static ThreadFactory factory(String name) {
        AtomicInteger seq = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + seq.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }
}
