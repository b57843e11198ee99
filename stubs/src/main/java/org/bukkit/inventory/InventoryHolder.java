package org.bukkit.inventory;

/**
 * Stand-in Paper server: what owns an inventory.
 */
public interface InventoryHolder {
}
