/*
 * Checks InstanceManager's event windows and RoleManager's sundry lookups against config files
 * written into temporary folders at test time. Each test loads its own folder with init, and the
 * default folder is reloaded after all tests.
 */
package com.sh.game.system.instance;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sh.common.config.ConfigDataManager;
import com.sh.game.config.model.InstanceConfig;
import com.sh.game.system.player.RoleManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class InstanceManagerTest {

    @AfterAll
    static void restore() throws Exception {
        ConfigDataManager.getInstance().reload("config/data");
    }

    /** A window is open only on its weekdays and between its start and end time. */
    @Test
    void windowOpenInsideDayAndTimeClosedOutside() throws Exception {
        // DayOfWeek numbers Monday 1 to Sunday 7; % 7 turns Sunday into 0 to match the digits 0 to
        // 6.
        int today = LocalDate.now().getDayOfWeek().getValue() % 7;
        String otherDays = "0123456".replace(String.valueOf(today), "");
        // A time of day twelve hours from now; values past 86000 s become 1000, so away + 60 stays
        // inside the day.
        int away = (LocalTime.now().toSecondOfDay() + 43200) % 86400;
        away = away > 86000 ? 1000 : away;
        Path dir = Files.createTempDirectory("config-data");
        Files.writeString(dir.resolve("EventTableConfig.json"), "["
                + row(91011, String.valueOf(today), "00:00:00", "24:00:00") + ","
                + row(91012, otherDays, "00:00:00", "24:00:00") + ","
                + row(91013, String.valueOf(today), LocalTime.ofSecondOfDay(away).toString(),
                        LocalTime.ofSecondOfDay(away + 60).toString()) + "]");
        Files.writeString(dir.resolve("InstanceConfig.json"), "[{\"id\": 91010, \"openTime\": 91011}]");
        ConfigDataManager.getInstance().init(dir.toString());
        InstanceManager im = InstanceManager.getInstance();

        // 91011 spans all of today; 91012 has no day today and so no time today; 91013 is only a
        // minute twelve hours away; 91099 has no row.
        assertTrue(im.isEventOpen(91011, null, true));
        assertFalse(im.isEventOpen(91012, null, true));
        assertNull(im.getEventTimeToday(91012));
        assertFalse(im.isEventOpen(91013, null, true));
        assertFalse(im.isEventOpen(91099, null, true));

        // Instance 91010 opens by window 91011, which spans all of today.
        InstanceConfig instance = ConfigDataManager.getInstance().getById(InstanceConfig.class, 91010);
        assertTrue(im.isInstanceOpen(instance));
        assertFalse(im.isInstanceOpen(null));
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // An all-day window gives today's midnight and the next midnight in ms.
        assertArrayEquals(new long[]{midnight, midnight + 86400000L}, im.getOpenTimeToday(instance));
        // Even a null instance gets a two-element array.
        assertEquals(2, im.getOpenTimeToday(null).length);
    }

    /** A missing sundry row gives the caller's default, or an empty array. */
    @Test
    void missingSundryGivesDefault() throws Exception {
        Path dir = Files.createTempDirectory("config-data");
        Files.writeString(dir.resolve("SundryConfig.json"), "[{\"id\": 91020, \"effects\": [5, 6]}]");
        ConfigDataManager.getInstance().init(dir.toString());

        // Index 1 of [5, 6] is 6; index 2 is past the end and row 91021 does not exist, so both of
        // those give the default 9.
        assertEquals(6, RoleManager.getSundryConfigEffect(91020, 1, 9));
        assertEquals(9, RoleManager.getSundryConfigEffect(91020, 2, 9));
        assertEquals(9, RoleManager.getSundryConfigEffect(91021, 0, 9));
        assertEquals(0, RoleManager.getSundryConfigEffects(91021).length);
    }

    private static String row(int id, String day, String start, String end) {
        return String.format("{\"id\": %d, \"day\": \"%s\", \"startTime\": \"%s\", \"endTime\": \"%s\"}", id, day, start, end);
    }
}
