package com.sh.game.config.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A row of SlgResourceConfig.json. id is "resourcesType#level", score the territory's worth.
 */
@Getter
@Setter
public class SlgResourceConfig {

    private String id;

    private int score;
}
