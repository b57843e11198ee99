package org.bukkit.inventory.meta;

import org.bukkit.Color;

/**
 * Stand-in Paper server: leather armour's colour.
 */
public class LeatherArmorMeta extends ItemMeta {
    // Stand-in: not kept, since nothing reads it back.
    public void setColor(Color color) {
    }
}
