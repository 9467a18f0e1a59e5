/*
 * Process-wide singleton holding the ServerOption given to init, which the server-type checks
 * read. The option field is volatile, so an init on one thread is visible to the others.
 */
package com.sh.game.world;

/**
 * Holds the option of this process. Server types: 4 = 3v3 center, 6 = ladder center, 7 = SLG center.
 */
public class ApplicationContext {

    private static final ApplicationContext INSTANCE = new ApplicationContext();

    private volatile ServerOption option;

    private ApplicationContext() {
    }

    public static ApplicationContext getInstance() {
        return INSTANCE;
    }

    public void init(ServerOption option) {
        this.option = option;
    }

    public ServerOption getOption() {
        return option;
    }

    /**
     * Throws NullPointerException if called before init, so each of the three center-server checks
     * needs init to have run first.
     */
    public int getServerType() {
        return option.getServerType();
    }

    public boolean is3v3CenterServer() {
        return getServerType() == 4;
    }

    public boolean isLadderCenterServer() {
        return getServerType() == 6;
    }

    public boolean isSLGCenterServer() {
        return getServerType() == 7;
    }
}
