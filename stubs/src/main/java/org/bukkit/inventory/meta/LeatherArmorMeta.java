package org.bukkit.inventory.meta;

import org.bukkit.Color;

/**
 * Stand-in Paper server: leather armour's colour.
 */
public class LeatherArmorMeta extends ItemMeta {
    private Color color;

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
