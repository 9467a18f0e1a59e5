/*
 * Process-wide singleton holding the CenterServer and a ServerOption for center-side code.
 * CenterBootstrap stores the server here right after constructing it, before the port opens. The
 * private constructor keeps INSTANCE the only instance.
 */
package com.sh.centerServer.center;

import com.sh.centerServer.CenterServer;
import com.sh.game.world.ServerOption;

//服务器运行上下文环境
public class ApplicationContext {

    private static final ApplicationContext INSTANCE = new ApplicationContext();

    public static ApplicationContext getInstance() {
        return INSTANCE;
    }

    private ServerOption serverOption;

    public ServerOption getServerOption() {
        return serverOption;
    }

    private CenterServer server;

    public CenterServer getServer() {
        return server;
    }


    public void setServerOption(ServerOption serverOption) {
        this.serverOption = serverOption;
    }

    public void setServer(CenterServer server) {
        this.server = server;
    }

    private ApplicationContext() {

    }

}
