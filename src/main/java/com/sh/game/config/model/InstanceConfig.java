package com.sh.game.config.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A row of InstanceConfig.json. openTime is the id of the EventTableConfig row holding the
 * instance's open window.
 */
@Getter
@Setter
public class InstanceConfig {

    private int id;

    private int openTime;
}
