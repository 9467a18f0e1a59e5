/*
 * Exercises the center's network path in two ways. A real TCP client, built from the project's
 * NetworkChannelInitializer, sends a heartbeat and expects a message with the same id back. An
 * in-memory Peer registers a game server, so that a synchronous send from the center returns the
 * peer's ResValidateMessage. The second test swaps a type 4 ServerOption into the shared
 * ApplicationContext and puts the old one back in finally.
 */
package com.sh.centerServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.sh.centerServer.center.CenterManager;
import com.sh.centerServer.center.message.ReqRegisterServerMessage;
import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.communication.NetworkChannelInitializer;
import com.sh.communication.NetworkConsumer;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.CrossServer3v3Protos.RegisterServerRequest;
import com.sh.game.share.message.ReqServerHeartbeatMessage;
import com.sh.game.world.ApplicationContext;
import com.sh.game.world.ServerOption;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class CenterServerNetworkTest {

    /** A game server sends 301106 over TCP with the project's codec and gets 301106 back. */
    @Test
    void heartbeatIsAnsweredOverTcp() throws Exception {
        // Opening a ServerSocket on port 0 lets the OS pick a free port; closing it frees that
        // number for the CenterServer opened next.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        new CenterServer(port).open();

        // The client consumer only collects decoded messages here, so the test thread can wait on
        // them.
        BlockingQueue<AbstractMessage> inbox = new LinkedBlockingQueue<>();
        NetworkConsumer client = new NetworkConsumer() {
            public void consume(AbstractMessage msg, Channel ch) { inbox.add(msg); }
            public void connected(Channel ch) { }
            public void disconnected(Channel ch) { }
            public void exceptionOccurred(Channel ch, Throwable t) { }
        };
        NioEventLoopGroup group = new NioEventLoopGroup(1);
        try {
            // The client's message pool maps only the heartbeat id to a message instance and gives
            // null for every other id, so the reply is expected to carry that id.
            Channel ch = new Bootstrap().group(group).channel(NioSocketChannel.class)
                    .handler(new NetworkChannelInitializer(id -> id == ReqServerHeartbeatMessage.ID ? new ReqServerHeartbeatMessage() : null, client))
                    .connect("127.0.0.1", port).sync().channel();
            ch.writeAndFlush(new ReqServerHeartbeatMessage()).sync();
            // Waits up to 10 s; null means no reply arrived, and assertNotNull then fails.
            AbstractMessage reply = inbox.poll(10, TimeUnit.SECONDS);
            assertNotNull(reply);
            assertEquals(ReqServerHeartbeatMessage.ID, reply.getId());
        } finally {
            group.shutdownGracefully();
        }
    }

    /** A sync send returns the peer's ResValidateMessage matched by validateId, not a handler run. */
    @Test
    void syncSendGetsReplyByValidateId() throws Exception {
        // Saved so that finally can restore the option on the shared ApplicationContext for other
        // tests.
        ServerOption old = ApplicationContext.getInstance().getOption();
        Path file = Files.createTempFile("center-4", ".properties");
        Files.writeString(file, "serverType=4\nserverId=9004\n");
        ServerOption option = new ServerOption();
        option.build(file.toString());
        ApplicationContext.getInstance().init(option);
        try {
            // The CenterServer is only the Peer's consumer and open() is not called; frames pass
            // through the Peer's EmbeddedChannel instead of a socket.
            Peer peer = new Peer(new CenterServer(0));
            ReqRegisterServerMessage register = new ReqRegisterServerMessage();
            register.setRegisterServerRequest(RegisterServerRequest.newBuilder().setServerId(41901).setServerType(1)
                    .setDomain("127.0.0.1").setPort(1).build());
            // Registers as game server 41901 of type 1; send drains the queues, so CenterManager
            // already holds the entry read below.
            peer.send(register);

            // The Peer acknowledges every outbound frame that carries a validateId with a
            // ResValidateMessage at once, so the sync call returns that acknowledgement, not a
            // handler's reply.
            AbstractMessage reply = CenterManager.getInstance().getNormalServers().get(41901)
                    .sendSyncMessage(new ReqServerHeartbeatMessage(), 1);
            assertEquals(ResValidateMessage.ID, reply.getId());
            // The heartbeat frame itself still reaches the peer and stays among its captured
            // frames.
            assertNotNull(peer.await(ReqServerHeartbeatMessage.class, 1000));
        } finally {
            ApplicationContext.getInstance().init(old);
        }
    }
}
