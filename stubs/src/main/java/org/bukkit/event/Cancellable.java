package org.bukkit.event;

/**
 * Stand-in Paper server: an event that can be cancelled.
 */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
