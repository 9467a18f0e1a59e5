/*
 * Message handlers run as queued commands: the received message and its param are stored on the
 * instance through the setters, and doAction, the entry point a Driver or KeyedExecutor calls,
 * runs the subclass's execute.
 */
package com.sh.world;

import com.sh.communication.msg.AbstractMessage;
import com.sh.world.executor.AbstractCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles one received message; param is the channel it came on.
 */
public abstract class AbstractHandler extends AbstractCommand {

    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractHandler.class);

    private AbstractMessage message;

    /**
     * Typed as Object, so execute has to cast it to the type it expects.
     */
    private Object param;

    protected abstract void execute();

    @Override
    public void doAction() {
        execute();
    }

    public AbstractMessage getMessage() {
        return message;
    }

    public void setMessage(AbstractMessage message) {
        this.message = message;
    }

    public Object getParam() {
        return param;
    }

    public void setParam(Object param) {
        this.param = param;
    }
}
