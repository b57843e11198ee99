package org.bukkit.inventory;

/**
 * Stand-in Paper server: flags that hide parts of an item's tooltip.
 */
public enum ItemFlag {
    HIDE_ATTRIBUTES
}
