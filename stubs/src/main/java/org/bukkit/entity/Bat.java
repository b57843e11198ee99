package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Stand-in Paper server: a bat.
 */
public class Bat extends LivingEntity {
    public Bat(Location location) {
        super(location);
    }

    // Stand-in: not kept, since nothing reads it back.
    public void setAwake(boolean awake) {
    }
}
