/*
 * Collects the server settings through setters. createService copies them into a NetworkService
 * with a new NetworkChannelInitializer built from msgPool and consumer. Changing settings later
 * does not affect a service already created.
 */
package com.sh.communication;

import com.sh.communication.msg.MessagePool;

public class NetworkServiceBuilder {

    private int bossLoopGroupCount = 1;

    /**
     * By default there is one worker thread per available processor, for example 8 on an
     * eight-core machine.
     */
    private int workerLoopGroupCount = Runtime.getRuntime().availableProcessors();

    private MessagePool msgPool;

    /**
     * Left unset, the port is 0, which makes the bind pick an ephemeral port.
     */
    private int port;

    private NetworkConsumer consumer;

    private boolean validate;

    public void setBossLoopGroupCount(int bossLoopGroupCount) {
        this.bossLoopGroupCount = bossLoopGroupCount;
    }

    public void setWorkerLoopGroupCount(int workerLoopGroupCount) {
        this.workerLoopGroupCount = workerLoopGroupCount;
    }

    public void setMsgPool(MessagePool msgPool) {
        this.msgPool = msgPool;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setConsumer(NetworkConsumer consumer) {
        this.consumer = consumer;
    }

    /**
     * Frames always carry the validateId (see MessageEncoder); the flag is kept with the settings.
     */
    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    /**
     * Builds the service without binding; {@link NetworkService#open()} binds.
     */
    public NetworkService createService() {
        // msgPool is not checked here. A null pool fails only when MessageDecoder handles the
        // first frame.
        return new NetworkService(bossLoopGroupCount, workerLoopGroupCount, port,
                new NetworkChannelInitializer(msgPool, consumer));
    }
}
