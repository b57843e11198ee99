package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/**
 * Stand-in Paper server: the human part of a player: name and hunger; the rest lives in Player.
 */
public abstract class HumanEntity extends LivingEntity {
    private int foodLevel = 20;
    private float saturation = 5;

    protected HumanEntity(UUID uniqueId, Location location) {
        super(uniqueId, location);
    }

    public abstract String getName();

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
}
