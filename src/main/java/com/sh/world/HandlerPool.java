package com.sh.world;

public interface HandlerPool {

    /**
     * A new handler for this message id, or null when the id has none.
     */
    AbstractHandler getHandler(int id);
}
