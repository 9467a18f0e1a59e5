/*
 * Network endpoint of the center server: it builds a validated NetworkService on the given port,
 * decodes frames through CenterMsgAndHandlerPool and receives each decoded message in consume. If
 * a message's validate id matches a pending ClientFuture in futureMap, it completes that future
 * instead of going to a handler. Every other message gets a fresh handler, queued either on the
 * cross-server executor or on the single static driver. Disconnects of channels carrying a server
 * id are also queued on the driver, so their cleanup runs in order with the other driver commands.
 */
package com.sh.centerServer;

import com.sh.centerServer.center.CenterManager;
import com.sh.centerServer.center.CenterMsgAndHandlerPool;
import com.sh.centerServer.center.message.ReqRegisterServerMessage;
import com.sh.centerServer.center.message.ReqSendPlayerMessage;
import com.sh.client.ClientFuture;
import com.sh.communication.NetworkConsumer;
import com.sh.communication.NetworkService;
import com.sh.communication.NetworkServiceBuilder;
import com.sh.communication.msg.AbstractMessage;
import com.sh.communication.util.AttributeUtil;
import com.sh.game.share.message.ReqServerHeartbeatMessage;
import com.sh.game.util.ScheduleUtil;
import com.sh.game.world.SessionAttributeKey;
import com.sh.world.AbstractHandler;
import com.sh.world.Driver;
import com.sh.world.executor.AbstractCommand;

import io.netty.channel.Channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CenterServer implements NetworkConsumer {

    private static final Logger log = LoggerFactory.getLogger(CenterServer.class);

    private NetworkService networkService;

    private CenterMsgAndHandlerPool pool = new CenterMsgAndHandlerPool();

    public static Driver driver = new Driver(ScheduleUtil.STAGE_COMMON_DRIVER_EXECUTOR, "中心服队列",1L,5000,false);

    /**
     * Pending futures keyed by validate id; static and concurrent because consume removes entries
     * from Netty worker threads.
     */
    public static Map<Integer, ClientFuture<AbstractMessage>> futureMap = new ConcurrentHashMap<>();

    /**
     * Shared static counter starting at 1; being atomic, increments from different threads never
     * hand out the same value.
     */
    public static AtomicInteger VALIDATE_ID_SEQUENCE = new AtomicInteger(1);

    public CenterServer(int port) {
        int bossLoopGroupCount = 1;
        // At least 8 worker threads, otherwise one per core: 4 cores gives 8, 16 cores gives 16.
        int workerLoopGroupCount = Math.max(8, Runtime.getRuntime().availableProcessors());
        NetworkServiceBuilder builder = new NetworkServiceBuilder();
        builder.setBossLoopGroupCount(bossLoopGroupCount);
        builder.setWorkerLoopGroupCount(workerLoopGroupCount);
        builder.setMsgPool(pool);
        builder.setPort(port);
        builder.setConsumer(this);
        builder.setValidate(true);
        networkService = builder.createService();
    }

    public void open() {
        networkService.open();
    }

    @Override
    public void consume(AbstractMessage abstractMessage, Channel channel) {
        int id = abstractMessage.getId();
        // Using remove rather than get means each future is completed at most once; a cancelled
        // future is still dropped from the map, and its message falls through to normal handler
        // dispatch.
        ClientFuture<AbstractMessage> future = futureMap.remove(abstractMessage.getValidateId());
        if (future != null && !future.isCancelled()) {
            future.result(abstractMessage);
            return;
        }
        AbstractHandler handler = pool.getHandler(id);
        // Ids with no handler class, such as the decode-only responses in the pool, are dropped
        // silently when no future claimed them.
        if(handler == null) {
            return;
        }
        handler.setMessage(abstractMessage);
        handler.setParam(channel);
        // 心跳、发送玩家、注册服务器消息放到异步线程处理，其余进入中心服队列
        if (id == ReqServerHeartbeatMessage.ID  ||
            id == ReqSendPlayerMessage.ID ||
            id == ReqRegisterServerMessage.ID) {
            // These three ids bypass the driver queue and go to the cross-server executor, keyed
            // by the id of the I/O thread that decoded them.
            ScheduleUtil.CROSS_SERVER_CLIENT_EXECUTOR.addTask(Thread.currentThread().getId(), handler);
        }else{
            driver.addCommand(handler);
        }
    }


    @Override
    public void connected(Channel channel) {
        log.info("{}连接上了服务器", channel);
    }

    @Override
    public void disconnected(Channel channel) {
        log.info("{}断开了服务器", channel);
        // A channel without a server id attribute has no center state to clear, so only the log
        // line above is written.
        Integer serverId = AttributeUtil.get(channel, SessionAttributeKey.SERVERID);
        if (serverId == null) {
            return;
        }
        // Cleanup is queued on the driver instead of running on the I/O thread, so it is ordered
        // with the handlers that consume queued there.
        driver.addCommand(new AbstractCommand() {
            @Override
            public void doAction() {
                CenterManager.getInstance().channelInactive(serverId,channel);
            }
        }) ;
        log.info("服务器断开连接, {}", serverId);
    }


    @Override
    public void exceptionOccurred(Channel channel, Throwable throwable) {
        // Only the exception message is logged, without the stack trace, and this method does not
        // close the channel.
        log.error("{}发生错误:{}", channel, throwable.getMessage());
    }


}
