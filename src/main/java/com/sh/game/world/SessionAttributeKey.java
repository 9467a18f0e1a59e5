package com.sh.game.world;

import io.netty.util.AttributeKey;

public final class SessionAttributeKey {

    /** Id of the server registered on the channel. */
    public static final AttributeKey<Integer> SERVERID = AttributeKey.valueOf("SERVERID");

    private SessionAttributeKey() {
    }
}
