package org.bukkit.inventory;

/**
 * Stand-in Paper server: equipment slots.
 */
public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}
