/*
 * Checks that a ClientFuture whose timed get expires stays uncancelled and still hands over a
 * result set later from another thread.
 */
package com.sh.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class ClientFutureTest {

    @Test
    void timesOutThenReturnsALaterResult() throws Exception {
        ClientFuture<String> f = ClientFuture.create();
        // No result exists yet, so the 50 ms wait must end in a timeout and leave the future
        // usable.
        assertThrows(TimeoutException.class, () -> f.get(50, TimeUnit.MILLISECONDS));
        assertFalse(f.isCancelled());
        new Thread(() -> f.result("reply")).start();
        assertEquals("reply", f.get(5, TimeUnit.SECONDS));
    }
}
