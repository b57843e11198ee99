package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * Stand-in Paper server: a player event that can be cancelled.
 */
public abstract class CancellablePlayerEvent extends PlayerEvent implements Cancellable {
    /**
     * Paper has no such class; its events implement Cancellable individually.
     */
    private boolean cancelled;

    protected CancellablePlayerEvent(Player player) {
        super(player);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
