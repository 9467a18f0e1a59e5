package com.sh.game.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

/**
 * Day arithmetic in the local time zone; a day starts at 00:00.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    private static LocalDate date(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static boolean isToday(long ms) {
        return date(ms).equals(LocalDate.now());
    }

    /**
     * 00:00 of the day of ms, in ms.
     */
    public static long getZeroClockTime(long ms) {
        return date(ms).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * Days from the day of t2 to the day of t1: 0 on the same day, 1 on the next, negative if t1 is earlier.
     */
    public static int getLogicIntervalDays(long t1, long t2) {
        return (int) ChronoUnit.DAYS.between(date(t2), date(t1));
    }
}
