/*
 * Tracks one connected server: its identity, the Netty channels open to it and a load counter used
 * to rank servers. Sends go to a random active channel, and inactive channels found along the way
 * are closed. Request-reply sends tag the message with a fresh validate id, register a
 * ClientFuture under it in CenterServer.futureMap and wait up to 5 s per attempt for that future
 * to complete; the async variants run the same loop on the shared cached thread pool. compareTo
 * orders servers by loadValue, which updateLoadValue keeps from going negative.
 */
package com.sh.centerServer.center;

import com.sh.centerServer.CenterServer;
import com.sh.client.ClientFuture;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.CrossServer3v3Protos;
import com.sh.game.proto.SLGProtos;
import com.sh.game.util.ScheduleUtil;
import com.sh.game.util.SendAction;
import com.sh.game.util.Utils;

import io.netty.channel.Channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Server implements Comparable<Server> {

    private static final Logger log = LoggerFactory.getLogger(Server.class);

    private int serverId;

    private int serverType;

    private Set<Channel> channels;

    private String domain;

    private int port;

    /**
     * Volatile so getLoadValue and compareTo can read it without the lock that updateLoadValue
     * holds.
     */
    private volatile int loadValue = 0;

    public Server(int serverId, int serverType, String domain, int port) {
        this.serverId = serverId;
        this.serverType = serverType;
        this.domain = domain;
        this.port = port;
    }

    /**
     * Creates the set lazily under the lock, and the ConcurrentHashMap-backed set lets sends
     * iterate over it while channels are added or removed.
     */
    public synchronized Set<Channel> getChannels() {
        if (channels == null) {
            channels = Collections.newSetFromMap(new ConcurrentHashMap<Channel, Boolean>());
        }
        return channels;
    }

    public void channelDisconnect(Channel channel) {
        getChannels().remove(channel);
    }

    /**
     * True as soon as one active channel is found; inactive channels met before it are closed but
     * stay in the set, and an empty set gives false.
     */
    public boolean isActive() {
        for (Channel channel : getChannels()) {
            if (!channel.isActive()) {
                channel.close();
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks one active channel at random, closing each inactive one it sees. A true result means
     * the write was queued with writeAndFlush, which completes asynchronously, not that the peer
     * received it.
     */
    public boolean sendMessage(AbstractMessage msg) {
        Set<Channel> channels = getChannels();
        List<Channel> cs = new ArrayList<>(channels.size());
        for (Channel channel : channels) {
            if (!channel.isActive()) {
                channel.close();
            } else {
                cs.add(channel);
            }
        }

        Channel channel = Utils.randomChoose(cs);
        // With no channel chosen, the message is dropped and false is returned.
        if (channel == null) {
            log.error("{} send msg not active, msgId={}", this.toString(), msg.getId());
            return false;
        }

        channel.writeAndFlush(msg);
        return true;
    }

    /**
     * Sends the same message up to retry times, waiting 5 s for a reply each time. Returns the
     * first non-null reply, or null after all attempts or an interrupt. A retry of 0 returns null
     * without sending.
     */
    public AbstractMessage sendSyncMessage(AbstractMessage msg, int retry) {
        // A new id per call, drawn from the shared sequence, lets the reply be matched back to
        // this future.
        msg.setValidateId(CenterServer.VALIDATE_ID_SEQUENCE.incrementAndGet());
        ClientFuture<AbstractMessage> f = ClientFuture.create();
        // The same future serves every attempt, so a reply to any earlier send also ends the wait.
        CenterServer.futureMap.put(msg.getValidateId(), f);
        for (int i = 0; i < retry; i++) {
            // The send result is ignored, so with no active channel the loop still waits the full
            // 5 s before trying again.
            this.sendMessage(msg);
            try {
                AbstractMessage ret = f.get(5L, TimeUnit.SECONDS);
                if (ret != null) {
                    return ret;
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                log.info("{}: Retry send sync msg, t={}, msgId={}, validateId={}, server={}", e, i, msg.getId(),
                        msg.getValidateId(), this.toString());
                // Timeouts and execution errors move on to the next attempt, while an interrupt
                // restores the flag and gives up.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            log.info("Retry send sync msg, t={}, msgId={}, validateId={}, server={}", i, msg.getId(),
                    msg.getValidateId(), this.toString());
        }
        log.error("Send sync msg failed, msgId={}, validateId={}, server={}", msg.getId(), msg.getValidateId(),
                this.toString());
        return null;
    }

    /**
     * Fire-and-forget: the reply or null from sendSyncMessage is discarded.
     */
    public void submitMessageAsync(AbstractMessage msg, int retry) {
        ScheduleUtil.cachedThreadPool.submit(() -> sendSyncMessage(msg, retry));
    }

    /**
     * Runs submitMessageSync on the pool, so the caller learns the outcome only through the
     * action.
     */
    public void submitMessageAsync(AbstractMessage msg, int retry, SendAction action) {
        ScheduleUtil.cachedThreadPool.submit(() -> {
            submitMessageSync(msg, retry, action);
        });
    }

    /**
     * Like sendSyncMessage, but reports through the action: true once on a reply, false once after
     * all retries or an interrupt. The action may be null.
     */
    public void submitMessageSync(AbstractMessage msg, int retry, SendAction action) {
        // Same id-and-future setup as sendSyncMessage, so a reply to any attempt completes the
        // shared future.
        msg.setValidateId(CenterServer.VALIDATE_ID_SEQUENCE.incrementAndGet());
        ClientFuture<AbstractMessage> f = ClientFuture.create();
        CenterServer.futureMap.put(msg.getValidateId(), f);
        for (int i = 0; i < retry; i++) {
            this.sendMessage(msg);
            try {
                AbstractMessage ret = f.get(5L, TimeUnit.SECONDS);
                if (ret != null) {
                    if (action != null) {
                        action.afterSend(true);
                    }
                    return;
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                log.info("{}: Retry send sync msg, t={}, msgId={}, validateId={}, server={}", e, i, msg.getId(),
                        msg.getValidateId(), this.toString());
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            log.info("Retry send sync msg, t={}, msgId={}, validateId={}, server={}", i, msg.getId(),
                    msg.getValidateId(), this.toString());
        }
        log.error("Send sync msg failed, msgId={}, validateId={}, server={}", msg.getId(), msg.getValidateId(),
                this.toString());
        if (action != null) {
            action.afterSend(false);
        }
    }

    /**
     * Applies the delta only if the result stays at or above 0; otherwise the value is unchanged.
     * Example: a load of 3 with delta -5 stays 3, and with delta -2 becomes 1. Returns the value
     * after the call.
     */
    public synchronized int updateLoadValue(int deltaValue) {
        if (loadValue + deltaValue < 0) {
            return loadValue;
        } else {
            loadValue += deltaValue;
            return loadValue;
        }
    }

    /**
     * A null domain is sent as an empty string because protobuf builder setters do not accept
     * null.
     */
    public CrossServer3v3Protos.RegisterServerRequest.Builder toServerInfo(){
        return CrossServer3v3Protos.RegisterServerRequest.newBuilder()
                .setServerId(serverId)
                .setServerType(serverType)
                .setDomain(domain == null ? "" : domain )
                .setPort(port);
    }

    /**
     * Uses the same null-to-empty handling, with the domain sent as the host field.
     */
    public SLGProtos.FightServerInfo.Builder toSLGFightServerInfo(){
        return SLGProtos.FightServerInfo.newBuilder()
                .setServerId(serverId)
                .setServerType(serverType)
                .setHost(domain == null ? "" : domain )
                .setPort(port);
    }

    @Override
    public String toString() {
        return "Server{" +
                "serverId=" + serverId +
                ", serverType=" + serverType +
                ", domain='" + domain + '\'' +
                ", port=" + port +
                '}';
    }

    /**
     * Lower load sorts first, so sorting servers in ascending order puts the least-loaded one at
     * the front.
     */
    @Override
    public int compareTo(Server o) {
        return loadValue - o.loadValue;
    }

    public int getServerId() {
        return this.serverId;
    }

    public int getServerType() {
        return this.serverType;
    }

    public String getDomain() {
        return this.domain;
    }

    public int getPort() {
        return this.port;
    }

    public int getLoadValue() {
        return this.loadValue;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public void setChannels(Set<Channel> channels) {
        this.channels = channels;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setLoadValue(int loadValue) {
        this.loadValue = loadValue;
    }
}
