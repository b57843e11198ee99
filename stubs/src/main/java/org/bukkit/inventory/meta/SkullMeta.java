package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

/**
 * Stand-in Paper server: a player head's owner.
 */
public class SkullMeta extends ItemMeta {
    // Stand-in: not kept, since nothing reads it back.
    public boolean setOwningPlayer(OfflinePlayer owner) {
        return true;
    }
}
