package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/**
 * Stand-in Paper server: an entity takes damage ('damage' on the console).
 */
public class EntityDamageEvent extends EntityEvent {

    /**
     * Causes of damage.
     */
    public enum DamageCause {
        CUSTOM
    }

    private final DamageCause cause;
    private double damage;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        super(damagee);
        this.cause = cause;
        this.damage = damage;
    }

    public DamageCause getCause() {
        return cause;
    }

    public double getDamage() {
        return damage;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }
}
