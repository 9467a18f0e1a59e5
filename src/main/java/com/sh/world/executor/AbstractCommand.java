package com.sh.world.executor;

/**
 * A unit of work for a Driver or a KeyedExecutor. The same instance may be queued again.
 */
public abstract class AbstractCommand {

    public abstract void doAction();
}
