package org.bukkit.inventory.meta;

import org.bukkit.Location;

/**
 * Stand-in Paper server: a compass's lodestone.
 */
public class CompassMeta extends ItemMeta {
    // Stand-in: not kept, since nothing reads them back.
    public void setLodestone(Location lodestone) {
    }

    public void setLodestoneTracked(boolean tracked) {
    }
}
