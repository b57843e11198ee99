package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Stand-in Paper server: a cancellable event about an entity.
 */
public abstract class EntityEvent extends Event implements Cancellable {
    protected final Entity entity;
    /**
     * Paper's EntityEvent is not cancellable; here every entity event is.
     */
    private boolean cancelled;

    protected EntityEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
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
