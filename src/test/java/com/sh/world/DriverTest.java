/*
 * Checks that a Driver runs its commands one after another in the order they were added, and keeps
 * going after one throws.
 */
package com.sh.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sh.game.util.ScheduleUtil;
import com.sh.world.executor.AbstractCommand;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DriverTest {

    @Test
    void runsInOrderAndGoesOnAfterAThrow() throws Exception {
        Driver driver = new Driver(ScheduleUtil.STAGE_COMMON_DRIVER_EXECUTOR, "test", 7L, 5000, false);
        List<Integer> done = new CopyOnWriteArrayList<>();
        CountDownLatch end = new CountDownLatch(1);
        for (int i = 0; i < 100; i++) {
            int n = i;
            driver.addCommand(new AbstractCommand() {
                @Override
                public void doAction() {
                    // Command 50 throws; the rest must still run, so 99 of the 100 numbers get
                    // recorded.
                    if (n == 50) {
                        throw new IllegalStateException("boom");
                    }
                    done.add(n);
                    // The last command releases the latch; the size check below shows every
                    // earlier command except 50 ran too.
                    if (n == 99) {
                        end.countDown();
                    }
                }
            });
        }
        assertTrue(end.await(10, TimeUnit.SECONDS));
        assertEquals(99, done.size());
        // Strictly rising numbers mean no command ran out of order.
        for (int i = 1; i < done.size(); i++) {
            assertTrue(done.get(i - 1) < done.get(i));
        }
    }
}
