/*
 * Keeps block types in a sparse map and records spawned entities, printing spawns and lightning
 * instead of showing them to anyone.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

import standin.Out;

/**
 * Stand-in Paper server: a world that keeps its blocks sparsely (AIR by default) and tracks the
 * entities spawned into it.
 */
public class World {
    private final String name;
    private Location spawnLocation;
    private final Map<String, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
        this.spawnLocation = new Location(this, 0.5, 64, 0.5);
    }

    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        return spawnLocation.clone();
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /**
     * Stand-in: the type stored at a position.
     */
    public Material getTypeAt(int x, int y, int z) {
        return blocks.getOrDefault(x + "," + y + "," + z, Material.AIR);
    }

    /**
     * Stand-in: stores a type at a position.
     */
    public void setTypeAt(int x, int y, int z, Material type) {
        if (type == null || type.isAir()) {
            blocks.remove(x + "," + y + "," + z);
        } else {
            blocks.put(x + "," + y + "," + z, type);
        }
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getWorld() == this) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * Only entities spawned here are listed; players are not included, unlike Bukkit.
     */
    public List<Entity> getEntities() {
        entities.removeIf(Entity::isDead);
        return new ArrayList<>(entities);
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        return spawn(location, type, null);
    }

    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        T entity;
        try {
            entity = type.getConstructor(Location.class).newInstance(location.clone());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
        }
        if (function != null) {
            function.accept(entity);
        }
        entities.add(entity);
        Out.println("[" + name + "] spawned " + entity.describe() + " at " + location);
        return entity;
    }

    /**
     * All three particle methods do nothing, where Bukkit sends the particles to nearby players.
     */
    public void spawnParticle(Particle particle, Location location, int count) {
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ) {
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, T data) {
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        for (Player player : getPlayers()) {
            player.playSound(location, sound, volume, pitch);
        }
    }

    /**
     * The category is ignored.
     */
    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        playSound(location, sound, volume, pitch);
    }

    public void strikeLightningEffect(Location location) {
        Out.println("[" + name + "] lightning at " + location);
    }

    @Override
    public String toString() {
        return name;
    }
}
