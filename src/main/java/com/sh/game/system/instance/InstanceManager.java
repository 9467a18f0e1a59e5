package com.sh.game.system.instance;

import com.sh.common.config.ConfigDataManager;
import com.sh.game.config.model.EventTableConfig;
import com.sh.game.config.model.InstanceConfig;

import java.util.Calendar;

/**
 * Open windows of instances and events, from the EventTableConfig rows and the local clock.
 */
public class InstanceManager {

    private static final InstanceManager INSTANCE = new InstanceManager();

    public static InstanceManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return whether now is inside the window of the instance's openTime event; false for null
     */
    public boolean isInstanceOpen(InstanceConfig config) {
        return config != null && isEventOpen(config.getOpenTime(), null, true);
    }

    /**
     * Whether now is inside today's window of that EventTableConfig row. The callers always pass
     * null and true for the last two arguments, which this computation does not need.
     */
    public boolean isEventOpen(int eventId, Object ctx, boolean flag) {
        long[] time = getEventTimeToday(eventId);
        long now = System.currentTimeMillis();
        return time != null && now >= time[0] && now < time[1];
    }

    /**
     * @return {startMs, endMs} of the instance's window at today's date, whatever the weekday;
     * {0, 0} when the instance or its event row is missing
     */
    public long[] getOpenTimeToday(InstanceConfig config) {
        EventTableConfig event = config == null ? null
                : ConfigDataManager.getInstance().getById(EventTableConfig.class, config.getOpenTime());
        return event == null ? new long[2] : window(event, Calendar.getInstance());
    }

    /**
     * @return {startMs, endMs} of that row's window today, or null when the row is missing or
     * today is not one of its days
     */
    public long[] getEventTimeToday(int eventId) {
        EventTableConfig event = ConfigDataManager.getInstance().getById(EventTableConfig.class, eventId);
        Calendar now = Calendar.getInstance();
        String weekDay = String.valueOf(now.get(Calendar.DAY_OF_WEEK) - 1);
        if (event == null || event.getDay() == null || !event.getDay().contains(weekDay)) {
            return null;
        }
        return window(event, now);
    }

    private static long[] window(EventTableConfig event, Calendar today) {
        return new long[]{timeOfDay(today, event.getStartTime()), timeOfDay(today, event.getEndTime())};
    }

    /** "HH:mm:ss" (or "HH:mm") on the date of day; "24:00:00" is the next midnight. */
    private static long timeOfDay(Calendar day, String time) {
        String[] parts = time.trim().split(":");
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        c.set(Calendar.SECOND, parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
