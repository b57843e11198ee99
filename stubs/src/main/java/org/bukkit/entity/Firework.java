package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;

import standin.Out;

/**
 * Stand-in Paper server: a firework rocket.
 */
public class Firework extends Entity {
    private FireworkMeta meta = (FireworkMeta) new ItemStack(Material.FIREWORK_ROCKET).getItemMeta();

    public Firework(Location location) {
        super(location);
    }

    public FireworkMeta getFireworkMeta() {
        return (FireworkMeta) meta.clone();
    }

    public void setFireworkMeta(FireworkMeta meta) {
        this.meta = (FireworkMeta) meta.clone();
    }

    /**
     * Prints and removes at once, whereas the server detonates on the next tick.
     */
    public void detonate() {
        Out.println("[" + getWorld().getName() + "] firework detonated: " + meta.getEffects());
        remove();
    }
}
