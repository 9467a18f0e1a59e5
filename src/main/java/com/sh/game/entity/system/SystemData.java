package com.sh.game.entity.system;

/**
 * Base of the system-data classes: one object per class, saved as JSON in the game DB under its id.
 */
public abstract class SystemData {

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
