/*
 * Checks that a reload request sent to the center makes it read its config folder again, so that
 * an edited event window changes whether the event counts as open. The test points the global
 * ServerOption at a temporary folder. In finally it restores the option and reloads the default
 * data folder, because these singletons are shared with later tests.
 */
package com.sh.common.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sh.centerServer.CenterServer;
import com.sh.centerServer.Peer;
import com.sh.centerServer.center.message.ReqReloadConfigMessage;
import com.sh.game.proto.CrossServer3v3Protos.ReloadConfigReq;
import com.sh.game.system.instance.InstanceManager;
import com.sh.game.world.ApplicationContext;
import com.sh.game.world.ServerOption;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ConfigDataManagerTest {

    /**
     * One event row open on all seven days from midnight; the %s end time is the only part the
     * test changes.
     */
    private static final String ROW = "[{\"id\": 91001, \"day\": \"0123456\", \"startTime\": \"00:00:00\", \"endTime\": \"%s\"}]";

    /** 400112 makes the center read its data folder again: an edited window takes effect. */
    @Test
    void reloadPicksUpEditedFile() throws Exception {
        ServerOption old = ApplicationContext.getInstance().getOption();
        Path dir = Files.createTempDirectory("config-data");
        Path file = dir.resolve("EventTableConfig.json");
        // An end equal to the start leaves an empty window, so the event starts out closed.
        Files.writeString(file, String.format(ROW, "00:00:00"));
        Path optionFile = Files.createTempFile("center-4", ".properties");
        // Type 4 with its own server id; the configDataPah key names the temporary folder that the
        // reload should read.
        Files.writeString(optionFile, "serverType=4\nserverId=49004\nconfigDataPah=" + dir + "\n");
        ServerOption option = new ServerOption();
        option.build(optionFile.toString());
        ApplicationContext.getInstance().init(option);
        try {
            ConfigDataManager.getInstance().init(dir.toString());
            assertFalse(InstanceManager.getInstance().isEventOpen(91001, null, true));

            // Ending at 24:00:00 stretches the window over the whole day, so after the reload the
            // event must be open whatever the clock says.
            Files.writeString(file, String.format(ROW, "24:00:00"));
            ReqReloadConfigMessage reload = new ReqReloadConfigMessage();
            reload.setReloadConfigReq(ReloadConfigReq.getDefaultInstance());
            // The next assertion expects the center to have handled the reload by the time send
            // returns.
            new Peer(new CenterServer(0)).send(reload);

            assertTrue(InstanceManager.getInstance().isEventOpen(91001, null, true));
        } finally {
            // Puts back the shared option and default config so later tests see the normal data.
            ApplicationContext.getInstance().init(old);
            ConfigDataManager.getInstance().reload("config/data");
        }
    }
}
