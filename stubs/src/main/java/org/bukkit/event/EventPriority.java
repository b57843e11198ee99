package org.bukkit.event;

/**
 * Stand-in Paper server: handler order, lowest first.
 */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
