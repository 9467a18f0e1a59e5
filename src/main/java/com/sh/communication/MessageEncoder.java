package com.sh.communication;

import com.sh.communication.msg.AbstractMessage;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Writes a frame: int32 length of the rest | int32 messageId | int32 validateId | body.
 */
public class MessageEncoder extends MessageToByteEncoder<AbstractMessage> {

    @Override
    protected void encode(ChannelHandlerContext ctx, AbstractMessage msg, ByteBuf out) {
        byte[] body = msg.getContent();
        out.writeInt(8 + body.length);
        out.writeInt(msg.getId());
        out.writeInt(msg.getValidateId());
        out.writeBytes(body);
    }
}
