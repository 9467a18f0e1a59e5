/*
 * Runnable whose run only enqueues its command on its driver, so whichever thread runs it hands
 * the work to that queue; the Lombok constructor rejects null for either field.
 */
package com.sh.centerServer.center;

import com.sh.world.Driver;
import com.sh.world.executor.AbstractCommand;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CenterMatchTask implements Runnable{

    @NonNull
    private Driver driver;

    @NonNull
    private AbstractCommand command;

    @Override
    public void run() {
        driver.addCommand(command);
    }
}
