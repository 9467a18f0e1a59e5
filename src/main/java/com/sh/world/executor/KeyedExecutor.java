package com.sh.world.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A set of single-thread lanes. Tasks with the same key share a lane and run in the order they were
 * added; tasks with other keys may run in parallel. A task that throws is logged and the lane goes on.
 */
public class KeyedExecutor {

    private static final Logger log = LoggerFactory.getLogger(KeyedExecutor.class);

    private final String name;

    private final ExecutorService[] lanes;

    public KeyedExecutor(String name, int laneCount) {
        this.name = name;
        this.lanes = new ExecutorService[laneCount];
        for (int i = 0; i < laneCount; i++) {
            String threadName = name + "-" + i;
            lanes[i] = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, threadName);
                t.setDaemon(true);
                return t;
            });
        }
    }

    public void addTask(long key, AbstractCommand task) {
        lanes[Math.floorMod(key, lanes.length)].execute(() -> {
            try {
                task.doAction();
            } catch (Throwable t) {
                log.error("{} task {} failed", name, task, t);
            }
        });
    }
}
