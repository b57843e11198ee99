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

    private Billboard billboard = Billboard.FIXED;

    public Display(Location location) {
        super(location);
    }

    public Billboard getBillboard() {
        return billboard;
    }

    public void setBillboard(Billboard billboard) {
        this.billboard = billboard;
    }
}
