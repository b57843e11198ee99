package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/**
 * Stand-in Paper server: an entity takes damage ('damage' on the console).
 */
public class EntityDamageEvent extends EntityEvent {

    private final double damage;

    public EntityDamageEvent(Entity damagee, double damage) {
        super(damagee);
        this.damage = damage;
    }

    public double getDamage() {
        return damage;
    }
}
