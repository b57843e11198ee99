package org.bukkit.inventory.meta;

import org.bukkit.Location;

/**
 * Stand-in Paper server: a compass's lodestone.
 */
public class CompassMeta extends ItemMeta {
    private Location lodestone;
    private boolean tracked;

    public Location getLodestone() {
        return lodestone;
    }

    public void setLodestone(Location lodestone) {
        this.lodestone = lodestone == null ? null : lodestone.clone();
    }

    public boolean isLodestoneTracked() {
        return tracked;
    }

    public void setLodestoneTracked(boolean tracked) {
        this.tracked = tracked;
    }
}
