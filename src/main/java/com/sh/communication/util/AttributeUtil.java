/*
 * Typed shorthand for Netty channel attributes: get returns the value stored under the key on that
 * channel, or null if none was set, and set replaces it.
 */
package com.sh.communication.util;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

public final class AttributeUtil {

    private AttributeUtil() {
    }

    public static <T> T get(Channel channel, AttributeKey<T> key) {
        return channel.attr(key).get();
    }

    public static <T> void set(Channel channel, AttributeKey<T> key, T value) {
        channel.attr(key).set(value);
    }
}
