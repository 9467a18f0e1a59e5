package com.sh.communication;

import com.sh.communication.msg.AbstractMessage;
import com.sh.communication.msg.MessagePool;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns a frame without its length field (messageId | validateId | body) into a message from the pool.
 * Frames with an id the pool does not know are dropped.
 */
public class MessageDecoder extends MessageToMessageDecoder<ByteBuf> {

    private static final Logger log = LoggerFactory.getLogger(MessageDecoder.class);

    private final MessagePool msgPool;

    public MessageDecoder(MessagePool msgPool) {
        this.msgPool = msgPool;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf frame, List<Object> out) throws Exception {
        int id = frame.readInt();
        int validateId = frame.readInt();
        AbstractMessage msg = msgPool.getMessage(id);
        if (msg == null) {
            log.warn("{} unknown message id {}, dropped", ctx.channel(), id);
            return;
        }
        msg.decode(ByteBufUtil.getBytes(frame));
        msg.setValidateId(validateId);
        out.add(msg);
    }
}
