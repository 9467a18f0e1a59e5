package com.sh.game.config.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A row of SundryConfig.json: loose values read by id through RoleManager.
 */
@Getter
@Setter
public class SundryConfig {

    private int id;

    private int[] effects;
}
