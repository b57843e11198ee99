package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Stand-in Paper server: a bat.
 */
public class Bat extends LivingEntity {
    private boolean awake;

    public Bat(Location location) {
        super(location);
    }

    public boolean isAwake() {
        return awake;
    }

    public void setAwake(boolean awake) {
        this.awake = awake;
    }
}
