package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/**
 * Stand-in Paper server: a mob targets an entity.
 */
public class EntityTargetEvent extends EntityEvent {
    private final Entity target;

    public EntityTargetEvent(Entity entity, Entity target) {
        super(entity);
        this.target = target;
    }

    public Entity getTarget() {
        return target;
    }
}
