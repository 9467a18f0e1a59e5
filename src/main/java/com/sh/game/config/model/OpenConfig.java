package com.sh.game.config.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A row of OpenConfig.json: a feature switch.
 */
@Getter
@Setter
public class OpenConfig {

    private int id;

    private boolean open;
}
