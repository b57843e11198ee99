package org.bukkit.event;

/**
 * Stand-in Paper server: a class holding @EventHandler methods.
 */
public interface Listener {
}
