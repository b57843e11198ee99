package org.bukkit.plugin;

/**
 * Stand-in Paper server: service provider priorities.
 */
public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
