package com.sh.game.system.player;

import com.sh.common.config.ConfigDataManager;
import com.sh.game.config.model.SundryConfig;

/**
 * Lookups in the sundry table (SundryConfig): a row's effects by id.
 */
public class RoleManager {

    private static final int[] EMPTY = new int[0];

    /**
     * @return effects[index] of that row, or def when the row or the index is missing
     */
    public static int getSundryConfigEffect(int id, int index, int def) {
        int[] effects = getSundryConfigEffects(id);
        return index >= 0 && index < effects.length ? effects[index] : def;
    }

    /**
     * @return effects[index] of that row, or 0 when missing
     */
    public static int getSundryConfigEffect(int id, int index) {
        return getSundryConfigEffect(id, index, 0);
    }

    /**
     * @return all effects of that row; an empty array, never null, when missing
     */
    public static int[] getSundryConfigEffects(int id) {
        SundryConfig config = ConfigDataManager.getInstance().getById(SundryConfig.class, id);
        return config == null || config.getEffects() == null ? EMPTY : config.getEffects();
    }

    /** The same sundry table, read for the group capacity of other maps. */
    public static int getSLDGSundryConfigEffect(int id, int index, int def) {
        return getSundryConfigEffect(id, index, def);
    }

    /** The same sundry table, read for the cross-server matching wait. */
    public static int getMoYuSundryConfigEffect(int id, int index, int def) {
        return getSundryConfigEffect(id, index, def);
    }
}
