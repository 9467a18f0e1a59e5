package com.sh.communication;

import com.sh.communication.msg.MessagePool;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

/**
 * The pipeline of every channel, server or client side: frame decoder, message decoder, encoder and
 * the consumer's handler.
 */
public class NetworkChannelInitializer extends ChannelInitializer<Channel> {

    public static final int MAX_FRAME_LENGTH = 16 * 1024 * 1024;

    private final MessagePool msgPool;

    private final NetworkConsumer consumer;

    public NetworkChannelInitializer(MessagePool msgPool, NetworkConsumer consumer) {
        this.msgPool = msgPool;
        this.consumer = consumer;
    }

    /**
     * Splits frames on the int32 length field and strips it.
     */
    public static LengthFieldBasedFrameDecoder newFrameDecoder() {
        return new LengthFieldBasedFrameDecoder(MAX_FRAME_LENGTH, 0, 4, 0, 4);
    }

    @Override
    protected void initChannel(Channel ch) {
        ch.pipeline().addLast(newFrameDecoder(), new MessageDecoder(msgPool), new MessageEncoder(),
                new NetworkHandler(consumer));
    }
}
