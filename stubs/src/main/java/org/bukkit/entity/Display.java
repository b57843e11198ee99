package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Stand-in Paper server: a display entity.
 */
public class Display extends Entity {

    /**
     * How the display faces the viewer.
     */
    public enum Billboard {
        FIXED, VERTICAL, HORIZONTAL, CENTER
    }

    public Display(Location location) {
        super(location);
    }

    // Stand-in: not kept, since nothing reads it back.
    public void setBillboard(Billboard billboard) {
    }
}
