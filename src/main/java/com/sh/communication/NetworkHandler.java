/*
 * NetworkChannelInitializer adds this handler last in every pipeline. Each Netty callback forwards
 * the channel, and for reads the decoded message, to the matching NetworkConsumer method.
 */
package com.sh.communication;

import com.sh.communication.msg.AbstractMessage;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * Last inbound handler: hands decoded messages and channel events to the consumer.
 */
public class NetworkHandler extends ChannelInboundHandlerAdapter {

    private final NetworkConsumer consumer;

    public NetworkHandler(NetworkConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // The cast relies on MessageDecoder emitting only AbstractMessage objects; any other
        // object raises ClassCastException.
        consumer.consume((AbstractMessage) msg, ctx.channel());
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        consumer.connected(ctx.channel());
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        consumer.disconnected(ctx.channel());
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // The exception is not passed further down the pipeline, so the consumer decides what
        // happens to the channel.
        consumer.exceptionOccurred(ctx.channel(), cause);
    }
}
