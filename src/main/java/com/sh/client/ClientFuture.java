package com.sh.client;

import java.util.concurrent.CompletableFuture;

/**
 * A reply awaited by validateId. A timed-out get leaves it pending, so it can be waited on again.
 */
public class ClientFuture<T> extends CompletableFuture<T> {

    public static <T> ClientFuture<T> create() {
        return new ClientFuture<>();
    }

    /**
     * Completes the future and wakes the waiters; false if it was already done or cancelled.
     */
    public boolean result(T value) {
        return complete(value);
    }
}
