package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

/**
 * Stand-in Paper server: an entity with a location and metadata.
 */
public class Entity {
    private final UUID uniqueId;
    protected Location location;
    private boolean dead;
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();

    public Entity(Location location) {
        this(UUID.randomUUID(), location);
    }

    protected Entity(UUID uniqueId, Location location) {
        this.uniqueId = uniqueId;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Always moves and returns true, whereas the server returns false for a removed entity or one
     * carrying passengers.
     */
    public boolean teleport(Location target) {
        location = target.clone();
        return true;
    }

    public void remove() {
        dead = true;
    }

    public boolean isDead() {
        return dead;
    }

    /**
     * Only remove() counts here, whereas on the server a dead mob, or one outside a loaded chunk,
     * is also invalid.
     */
    public boolean isValid() {
        return !dead;
    }

    // Stand-in: nothing reads these back; a player prints its velocity.
    public void setVelocity(Vector velocity) {
    }

    public void setFallDistance(float fallDistance) {
    }

    public void setFireTicks(int fireTicks) {
    }

    // Stand-in: no chunk is ever saved.
    public void setPersistent(boolean persistent) {
    }

    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    public void removeMetadata(String key, Plugin owner) {
        List<MetadataValue> values = metadata.get(key);
        if (values != null) {
            values.removeIf(v -> v.getOwningPlugin() == owner);
        }
    }

    /**
     * Stand-in: how the console names this entity.
     */
    public String describe() {
        return getClass().getSimpleName();
    }
}
