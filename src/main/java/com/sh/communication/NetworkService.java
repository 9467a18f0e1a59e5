/*
 * NetworkServiceBuilder creates this class, since the constructor is package-private. open() sets
 * up a boss group that accepts connections and a worker group that does the channel IO. The shared
 * initializer builds the pipeline of each accepted channel. The thread counts and the port are
 * fixed when the service is constructed.
 */
package com.sh.communication;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TCP server. open() binds the port and returns; the (non-daemon) event loop threads keep running.
 */
public class NetworkService {

    private static final Logger log = LoggerFactory.getLogger(NetworkService.class);

    private final int bossLoopGroupCount;

    private final int workerLoopGroupCount;

    private final int port;

    private final NetworkChannelInitializer initializer;

    NetworkService(int bossLoopGroupCount, int workerLoopGroupCount, int port, NetworkChannelInitializer initializer) {
        this.bossLoopGroupCount = bossLoopGroupCount;
        this.workerLoopGroupCount = workerLoopGroupCount;
        this.port = port;
        this.initializer = initializer;
    }

    public void open() {
        NioEventLoopGroup boss = new NioEventLoopGroup(bossLoopGroupCount);
        NioEventLoopGroup worker = new NioEventLoopGroup(workerLoopGroupCount);
        ServerBootstrap bootstrap = new ServerBootstrap()
                .group(boss, worker)
                .channel(NioServerSocketChannel.class)
                .option(ChannelOption.SO_REUSEADDR, true)
                .childOption(ChannelOption.TCP_NODELAY, true)
                .childHandler(initializer);
        try {
            // sync() blocks until the bind completes and rethrows a bind failure here.
            bootstrap.bind(port).sync();
        } catch (Exception e) {
            // On failure both groups are shut down, so their non-daemon threads do not keep the
            // JVM alive.
            boss.shutdownGracefully();
            worker.shutdownGracefully();
            throw new IllegalStateException("bind port " + port + " failed", e);
        }
        log.info("network service listening on port {}", port);
    }
}
