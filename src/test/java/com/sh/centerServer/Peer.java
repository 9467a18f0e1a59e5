package com.sh.centerServer;

import com.sh.centerServer.center.CenterMsgAndHandlerPool;
import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.communication.MessageDecoder;
import com.sh.communication.MessageEncoder;
import com.sh.communication.NetworkChannelInitializer;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.util.ScheduleUtil;
import com.sh.world.executor.AbstractCommand;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test harness: a peer server on a Netty EmbeddedChannel with the project's own codec and a
 * CenterServer as consumer. Frames the center writes are kept until read with received/await; each
 * one carrying a validateId is answered at once with ResValidateMessage, as a real peer does.
 */
public class Peer {

    private final EmbeddedChannel channel;

    private final ConcurrentLinkedQueue<byte[]> outbound = new ConcurrentLinkedQueue<>();

    public Peer(CenterServer server) {
        channel = new EmbeddedChannel(new NetworkChannelInitializer(new CenterMsgAndHandlerPool(), server));
        channel.pipeline().addFirst(new ChannelOutboundHandlerAdapter() {
            @Override
            public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
                ByteBuf frame = (ByteBuf) msg;
                outbound.add(ByteBufUtil.getBytes(frame));
                int validateId = frame.getInt(frame.readerIndex() + 8);
                frame.release();
                promise.setSuccess();
                if (validateId != 0) {
                    ResValidateMessage ack = new ResValidateMessage();
                    ack.setValidateId(validateId);
                    feed(encode(ack));
                }
            }

            @Override
            public void flush(ChannelHandlerContext ctx) {
            }
        });
    }

    /**
     * Sends the message to the center as this peer and waits for the queues.
     */
    public void send(AbstractMessage msg) {
        feed(encode(msg));
        drain();
    }

    /**
     * All frames received so far with the id c.ID, decoded into c; frames of other ids stay queued.
     */
    public <T extends AbstractMessage> List<T> received(Class<T> c) {
        return take(c, Integer.MAX_VALUE);
    }

    /**
     * Polls for one frame with the id c.ID; null after ms milliseconds.
     */
    public <T extends AbstractMessage> T await(Class<T> c, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            List<T> one = take(c, 1);
            if (!one.isEmpty()) {
                return one.get(0);
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Waits until the client executor lane of this thread and the center's driver have run what was
     * queued, twice over, so that work queued on one by the other is done too.
     */
    public static void drain() {
        for (int i = 0; i < 2; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            ScheduleUtil.CROSS_SERVER_CLIENT_EXECUTOR.addTask(Thread.currentThread().getId(), countDown(latch));
            await(latch);
            latch = new CountDownLatch(1);
            CenterServer.driver.addCommand(countDown(latch));
            await(latch);
        }
    }

    private static AbstractCommand countDown(CountDownLatch latch) {
        return new AbstractCommand() {
            @Override
            public void doAction() {
                latch.countDown();
            }
        };
    }

    private static void await(CountDownLatch latch) {
        try {
            if (!latch.await(30, TimeUnit.SECONDS)) {
                throw new IllegalStateException("queue did not drain in 30 s");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void feed(ByteBuf frame) {
        channel.writeInbound(frame);
    }

    private static ByteBuf encode(AbstractMessage msg) {
        EmbeddedChannel encoder = new EmbeddedChannel(new MessageEncoder());
        encoder.writeOutbound(msg);
        return encoder.readOutbound();
    }

    private <T extends AbstractMessage> List<T> take(Class<T> c, int max) {
        int id;
        try {
            id = c.getField("ID").getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(c + " has no static ID", e);
        }
        List<T> list = new ArrayList<>();
        synchronized (outbound) {
            Iterator<byte[]> it = outbound.iterator();
            while (it.hasNext() && list.size() < max) {
                ByteBuf frame = Unpooled.wrappedBuffer(it.next());
                if (frame.getInt(4) != id) {
                    continue;
                }
                it.remove();
                EmbeddedChannel decoder = new EmbeddedChannel(NetworkChannelInitializer.newFrameDecoder(),
                        new MessageDecoder(msgId -> newMessage(c)));
                decoder.writeInbound(frame);
                list.add(c.cast(decoder.readInbound()));
            }
        }
        return list;
    }

    private static <T extends AbstractMessage> T newMessage(Class<T> c) {
        try {
            return c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
