/*
 * Starts a center-type server from a config path given as the first argument. It builds the
 * ServerOption, then picks the listening port and manager by server type 4, 6 or 7, and exits for
 * any other type. The steps run in a fixed order: init the shared game context, create the
 * CenterServer and store it in the center context, load base services, init the chosen manager,
 * and only then open the port. So no message can reach a manager before its init has run. A
 * shutdown hook later calls beforeShutdown on the same manager that was chosen at startup.
 */
package com.sh.centerServer;

import com.rpg.log.LogService;
import com.sh.centerServer.center.CenterManager;
import com.sh.centerServer.ladderCenter.LadderCenterManager;
import com.sh.centerServer.slgCenter.SLGManager_Center;
import com.sh.common.config.ConfigDataManager;
import com.sh.common.jdbc.DruidConnectionPool;
import com.sh.common.jdbc.JdbcTemplate;
import com.sh.game.cache.CacheManager;
import com.sh.game.entity.factory.SystemDataPersistFactory;
import com.sh.game.util.DruidDBPoolManager;
import com.sh.game.world.ApplicationContext;
import com.sh.game.world.ServerOption;
import com.sh.script.ScriptEngine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CenterBootstrap {

    private static final Logger log = LoggerFactory.getLogger(CenterBootstrap.class);

    public static void main(String[] args) throws Exception {
        // 服务器基本配置
        ServerOption option = new ServerOption();
        // args[0] must be present; starting with no arguments fails here with
        // ArrayIndexOutOfBoundsException before anything else is set up.
        option.build(args[0]);
        ApplicationContext.getInstance().init(option);
        int port = 0;
        if (option.getServerType() == 4) {
            port = option.getCenterServerPort();
        } else if (option.getServerType() == 6) {
            port = option.getLadderCenterServerPort();
        } else if (option.getServerType() == 7) {
            port = option.getSlgCenterServerPort();
        } else {
            log.error("中心服启动失败 serverType={}", option.getServerType());
            // Exiting here keeps port 0 from ever reaching CenterServer; without it an unknown
            // type would open a server with none of the three managers initialised.
            System.exit(-1);
        }
        // 网络初始化
        CenterServer server = new CenterServer(port);
        com.sh.centerServer.center.ApplicationContext.getInstance().setServer(server);
        //服务初始化
        initServices(option);
        if (option.getServerType() == 4) {
            // 中心管理器初始化
            CenterManager.getInstance().init(option);
        } else if (option.getServerType() == 6) {
            LadderCenterManager.getInstance().init(option);
        } else if (option.getServerType() == 7) {
            SLGManager_Center.getInstance().init(option);
        }

        server.open();//打开网络
        // The hook reads the server type again from the captured option, so it takes the same
        // branch as the init above; an unknown type never gets here because the process already
        // exited.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (option.getServerType() == 4) {
                CenterManager.getInstance().beforeShutdown();
            } else if (option.getServerType() == 6) {
                LadderCenterManager.getInstance().beforeShutdown();
            } else if (option.getServerType() == 7) {
                SLGManager_Center.getInstance().beforeShutdown();
            }
        }));
    }

    private static void initServices(ServerOption option) throws Exception {
        /*
            基础服务初始化
         */
        ConfigDataManager.getInstance().init(option.getConfigDataPah()); // 加载配置
        boolean isAddGameDbPool = option.getServerType() != 4; // 类型4的中心服不连接游戏数据库
        if (isAddGameDbPool) {
            // Types 4 and unknown types never reach this, so only types 6 and 7 get a game
            // database pool, registered under this server's own id.
            DruidConnectionPool pool = new DruidConnectionPool(option.getGameDbConfigPath());
            DruidDBPoolManager.add(option.getServerId(), new JdbcTemplate(pool));
        }
        CacheManager.getInstance().init(); // 缓存管理器
        CacheManager.getInstance().registerPersistTask(new SystemDataPersistFactory()); // 持久化任务
        LogService.init(option.getGameLogDbConfigPath(), 2 * 2, 2 * 2);
        ScriptEngine.load("com.sh.game.script"); // 热脚本加载
    }
}
