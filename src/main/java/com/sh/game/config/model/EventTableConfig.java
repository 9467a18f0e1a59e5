package com.sh.game.config.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A row of EventTableConfig.json: a daily window on some weekdays. day holds weekday digits
 * (0 = Sunday .. 6 = Saturday), startTime and endTime are local "HH:mm:ss".
 */
@Getter
@Setter
public class EventTableConfig {

    private int id;

    private String day;

    private String startTime;

    private String endTime;
}
