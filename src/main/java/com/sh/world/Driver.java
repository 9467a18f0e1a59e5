package com.sh.world;

import com.sh.world.executor.AbstractCommand;
import com.sh.world.executor.KeyedExecutor;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One serial command queue on an executor lane: commands run one at a time in the order they were
 * added, from any thread. A command that throws is logged and the queue goes on.
 */
public class Driver {

    private static final Logger log = LoggerFactory.getLogger(Driver.class);

    private final KeyedExecutor executor;

    private final String name;

    private final long key;

    private final int warnSize;

    private final AtomicInteger size = new AtomicInteger();

    /**
     * @param key      the executor lane of this queue
     * @param warnSize queue length above which a warning is logged
     * @param flag     not used by this program
     */
    public Driver(KeyedExecutor executor, String name, long key, int warnSize, boolean flag) {
        this.executor = executor;
        this.name = name;
        this.key = key;
        this.warnSize = warnSize;
    }

    public void addCommand(AbstractCommand command) {
        int n = size.incrementAndGet();
        if (n > warnSize) {
            log.warn("{} queue size {}", name, n);
        }
        executor.addTask(key, new AbstractCommand() {
            @Override
            public void doAction() {
                try {
                    command.doAction();
                } catch (Throwable t) {
                    log.error("{} command {} failed", name, command.getClass().getName(), t);
                } finally {
                    size.decrementAndGet();
                }
            }
        });
    }
}
