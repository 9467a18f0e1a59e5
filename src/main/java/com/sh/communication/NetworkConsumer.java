package com.sh.communication;

import com.sh.communication.msg.AbstractMessage;

import io.netty.channel.Channel;

/**
 * Callbacks of the network layer, all called on the channel's IO thread.
 */
public interface NetworkConsumer {

    void consume(AbstractMessage msg, Channel channel);

    void connected(Channel channel);

    void disconnected(Channel channel);

    void exceptionOccurred(Channel channel, Throwable throwable);
}
