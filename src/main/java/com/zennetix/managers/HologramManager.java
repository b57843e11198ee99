/*
 * Shows multi-line floating text as TextDisplay entities, one per line, stacked downward from a
 * base location. The constructor reads spacing and interval settings, spawns every hologram stored
 * under holograms.list, then starts a repeating task. That task re-renders each hologram's text
 * with placeholders and respawns displays lost to chunk unloads. Holograms are held in a
 * concurrent map keyed by lower-cased id, while each Hologram keeps its id as typed, and that id
 * is its config path. Only creation and saveAllHolograms write holograms back to config; edits
 * made through a Hologram stay in memory until then.
 */
package com.zennetix.managers;

import com.zennetix.ZenneTix;
import com.zennetix.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages holograms using TextDisplay entities
 */
public class HologramManager {

    private final ZenneTix plugin;
    private final Map<String, Hologram> holograms;
    /**
     * Kept so shutdown can cancel it; reload starts a fresh one.
     */
    private BukkitTask updateTask;
    /**
     * In server ticks, as runTaskTimer takes them; the default 40 is two seconds at 20 ticks per
     * second.
     */
    private int updateInterval;
    /**
     * Vertical gap in blocks between consecutive lines; read by every Hologram through the outer
     * instance.
     */
    private double lineSpacing;
    
    public HologramManager(ZenneTix plugin) {
        this.plugin = plugin;
        this.holograms = new ConcurrentHashMap<>();
        
        loadConfig();
        loadHolograms();
        startUpdateTask();
    }
    
    /**
     * Loads configuration
     */
    private void loadConfig() {
        this.updateInterval = plugin.getConfigManager().getInt("holograms.update-interval", 40);
        this.lineSpacing = plugin.getConfigManager().getDouble("holograms.line-spacing", 0.25);
    }
    
    /**
     * Loads holograms from config
     */
    private void loadHolograms() {
        FileConfiguration config = plugin.getConfigManager().getConfig();
        ConfigurationSection holoSection = config.getConfigurationSection("holograms.list");
        
        if (holoSection == null) {
            plugin.log(Level.INFO, "No holograms configured");
            return;
        }
        
        // Entries without a subsection or a readable location are skipped quietly; a missing
        // persistent flag counts as true.
        for (String id : holoSection.getKeys(false)) {
            ConfigurationSection section = holoSection.getConfigurationSection(id);
            if (section == null) continue;
            
            Location location = plugin.getConfigManager().deserializeLocation(section, "location");
            if (location == null) continue;
            
            List<String> lines = section.getStringList("lines");
            boolean persistent = section.getBoolean("persistent", true);
            
            Hologram hologram = new Hologram(id, location, lines);
            hologram.setPersistent(persistent);
            
            // Ids that differ only in case share one map key, and the later entry takes the slot.
            holograms.put(id.toLowerCase(), hologram);
            hologram.spawn();
            
            plugin.debug("Loaded hologram: " + id);
        }
        
        plugin.log(Level.INFO, "Loaded " + holograms.size() + " holograms");
    }
    
    /**
     * Starts the hologram update task for PlaceholderAPI support
     */
    private void startUpdateTask() {
        // Runs on the main thread, so the entity changes in update happen where Bukkit allows
        // them.
        this.updateTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Hologram hologram : holograms.values()) {
                hologram.update();
            }
        }, updateInterval, updateInterval);
        
        plugin.registerTask(updateTask);
    }
    
    /**
     * Represents a hologram
     */
    public class Hologram {
        /**
         * Inner, not static: it reads plugin and lineSpacing from the manager that created it.
         */
        private final String id;
        private Location location;
        private List<String> lines;
        /**
         * One entity per line, in line order; update and setLine rely on index i here matching
         * lines.get(i).
         */
        private List<TextDisplay> displays;
        private boolean persistent;
        private boolean visible;
        
        public Hologram(String id, Location location, List<String> lines) {
            this.id = id;
            this.location = location;
            this.lines = new ArrayList<>(lines);
            this.displays = new ArrayList<>();
            this.persistent = true;
            this.visible = true;
        }
        
        /**
         * Spawns the hologram in the world, first line at the location and the rest below it
         */
        public void spawn() {
            // Old entities are removed first, so spawning again never leaves duplicates behind.
            despawn();
            
            // A hidden hologram stays despawned until setVisible(true)
            if (!visible || location == null || location.getWorld() == null) return;
            
            double y = location.getY();
            
            for (int i = 0; i < lines.size(); i++) {
                final int lineIndex = i;
                Location lineLocation = location.clone();
                // With y 70 and spacing 0.25, three lines sit at 70, 69.75 and 69.5.
                lineLocation.setY(y - (i * lineSpacing));
                
                // The consumer sets up the entity before it enters the world, so players never see
                // it unconfigured.
                TextDisplay display = location.getWorld().spawn(lineLocation, TextDisplay.class, entity -> {
                    String line = lines.get(lineIndex);
                    
                    // Apply PlaceholderAPI if available
                    if (plugin.hasPlaceholderAPI() && !Bukkit.getOnlinePlayers().isEmpty()) {
                        // Placeholders are resolved against whichever player the online collection
                        // yields first; with nobody online the line stays raw. The server_online
                        // and server_max tokens are only filled by update.
                        Player player = Bukkit.getOnlinePlayers().iterator().next();
                        line = plugin.getPlaceholderAPIHook().setPlaceholders(player, line);
                    }
                    
                    // Convert color codes
                    Component text = MessageUtils.colorize(line);
                    entity.text(text);
                    
                    // Configure display
                    entity.setBillboard(Display.Billboard.CENTER);
                    entity.setAlignment(TextDisplay.TextAlignment.CENTER);
                    entity.setShadowed(true);
                    entity.setSeeThrough(false);
                    entity.setBackgroundColor(Color.fromARGB(0, 0, 0, 0)); // Transparent
                    // Spawned afresh from config at each start, so never saved with the chunk
                    entity.setPersistent(false);
                });
                
                displays.add(display);
            }
        }
        
        /**
         * Despawns the hologram
         */
        public void despawn() {
            for (TextDisplay display : displays) {
                if (display != null && !display.isDead()) {
                    display.remove();
                }
            }
            // Cleared even when entities are already dead, so the list never keeps stale
            // references.
            displays.clear();
        }
        
        /**
         * Updates hologram content (for PlaceholderAPI)
         */
        public void update() {
            // A hologram with no displays, such as one whose world was missing at spawn, is left
            // alone here and is not respawned by the task.
            if (!visible || displays.isEmpty()) return;
            
            // The displays go with their chunk when it unloads, so they are spawned again once it
            // is loaded
            if (displays.stream().anyMatch(d -> d == null || d.isDead())) {
                // If the chunk is not loaded, nothing is spawned and the next run tries again.
                if (location.isChunkLoaded()) spawn();
                return;
            }
            
            // Both bounds are checked so a mismatch between entities and lines cannot index past
            // either list.
            for (int i = 0; i < displays.size() && i < lines.size(); i++) {
                TextDisplay display = displays.get(i);
                if (display == null || display.isDead()) continue;
                
                String line = lines.get(i);
                
                // Apply PlaceholderAPI
                if (plugin.hasPlaceholderAPI() && !Bukkit.getOnlinePlayers().isEmpty()) {
                    Player player = Bukkit.getOnlinePlayers().iterator().next();
                    line = plugin.getPlaceholderAPIHook().setPlaceholders(player, line);
                }
                
                // Apply our placeholders
                line = line.replace("%server_online%", String.valueOf(Bukkit.getOnlinePlayers().size()));
                line = line.replace("%server_max%", String.valueOf(Bukkit.getMaxPlayers()));
                
                // Text is replaced in place rather than by respawning, which keeps the entities
                // and their positions.
                display.text(MessageUtils.colorize(line));
            }
        }
        
        /**
         * Sets the hologram lines and updates
         */
        public void setLines(List<String> lines) {
            // Copied so later changes to the caller's list do not reach the hologram; every line
            // is respawned.
            this.lines = new ArrayList<>(lines);
            spawn();
        }
        
        /**
         * Adds a line to the hologram
         */
        public void addLine(String line) {
            lines.add(line);
            spawn();
        }
        
        /**
         * Removes a line from the hologram
         */
        public void removeLine(int index) {
            // Out-of-range indexes are ignored without error.
            if (index >= 0 && index < lines.size()) {
                lines.remove(index);
                spawn();
            }
        }
        
        /**
         * Updates a specific line
         */
        public void setLine(int index, String line) {
            // The text is set without placeholders; the next timer run applies them. A hidden
            // hologram only has its stored line changed.
            if (index >= 0 && index < lines.size()) {
                lines.set(index, line);
                
                if (index < displays.size()) {
                    TextDisplay display = displays.get(index);
                    if (display != null && !display.isDead()) {
                        display.text(MessageUtils.colorize(line));
                    }
                }
            }
        }
        
        /**
         * Teleports the hologram to a new location
         */
        public void teleport(Location location) {
            // Also respawns; setting a null location leaves the hologram despawned, because spawn
            // returns early.
            this.location = location;
            spawn();
        }
        
        /**
         * Sets visibility
         */
        public void setVisible(boolean visible) {
            this.visible = visible;
            if (visible) {
                spawn();
            } else {
                despawn();
            }
        }
        
        // Getters
        public String getId() { return id; }
        /**
         * Clones, so callers cannot move the hologram by editing the returned Location; it needs a
         * non-null location.
         */
        public Location getLocation() { return location.clone(); }
        public List<String> getLines() { return new ArrayList<>(lines); }
        public boolean isPersistent() { return persistent; }
        public void setPersistent(boolean persistent) { this.persistent = persistent; }
        public boolean isVisible() { return visible; }
    }
    
    // ==================== PUBLIC API ====================
    
    /**
     * Creates a new hologram
     */
    public Hologram createHologram(String id, Location location, List<String> lines) {
        // The existence check ignores case, so "Spawn" is refused when "spawn" exists; null
        // signals the clash.
        if (holograms.containsKey(id.toLowerCase())) {
            return null; // Already exists
        }
        
        Hologram hologram = new Hologram(id, location, lines);
        holograms.put(id.toLowerCase(), hologram);
        hologram.spawn();
        
        // Save to config
        saveHologram(hologram);
        
        return hologram;
    }
    
    /**
     * Deletes a hologram
     */
    public boolean deleteHologram(String id) {
        Hologram hologram = holograms.remove(id.toLowerCase());
        if (hologram == null) return false;
        
        hologram.despawn();
        
        // Remove from config, under the id it was saved with
        plugin.getConfigManager().getConfig().set("holograms.list." + hologram.getId(), null);
        plugin.getConfigManager().saveConfig();
        
        return true;
    }
    
    /**
     * Gets a hologram by ID
     */
    public Hologram getHologram(String id) {
        return holograms.get(id.toLowerCase());
    }
    
    /**
     * Gets all holograms
     */
    public Collection<Hologram> getAllHolograms() {
        // A read-only live view of the map's values, so holograms added or removed later show
        // through it.
        return Collections.unmodifiableCollection(holograms.values());
    }
    
    /**
     * Gets all hologram IDs
     */
    public Set<String> getHologramIds() {
        // Keys are the lower-cased ids, not the ids as typed.
        return Collections.unmodifiableSet(holograms.keySet());
    }
    
    /**
     * Checks if a hologram exists
     */
    public boolean hologramExists(String id) {
        return holograms.containsKey(id.toLowerCase());
    }
    
    /**
     * Saves a hologram to config
     */
    private void saveHologram(Hologram hologram) {
        // Non-persistent holograms are never written; an entry already in config is not removed
        // here.
        if (!hologram.isPersistent()) return;
        
        FileConfiguration config = plugin.getConfigManager().getConfig();
        String path = "holograms.list." + hologram.getId();
        
        plugin.getConfigManager().serializeLocation(config, path + ".location", hologram.getLocation());
        config.set(path + ".lines", hologram.getLines());
        config.set(path + ".persistent", hologram.isPersistent());
        
        // The file is saved on each call, so saveAllHolograms writes it once per hologram.
        plugin.getConfigManager().saveConfig();
    }
    
    /**
     * Saves all holograms
     */
    public void saveAllHolograms() {
        for (Hologram hologram : holograms.values()) {
            saveHologram(hologram);
        }
    }
    
    /**
     * Reloads all holograms
     */
    public void reload() {
        // Despawn all
        for (Hologram hologram : holograms.values()) {
            // Entities are removed before the map is cleared; once cleared, nothing else refers to
            // them.
            hologram.despawn();
        }
        holograms.clear();
        
        // Reload config
        loadConfig();
        
        // Reload holograms
        loadHolograms();
        
        // ZenneTix.reload cancelled the tracked update task.
        startUpdateTask();
    }
    
    /**
     * Shuts down the manager
     */
    public void shutdown() {
        // Cancelling first stops the timer from respawning displays while they are being removed.
        if (updateTask != null) {
            updateTask.cancel();
        }
        
        // Despawn all holograms
        for (Hologram hologram : holograms.values()) {
            hologram.despawn();
        }
        
        holograms.clear();
    }
    
    /**
     * Gets the nearest hologram to a location
     */
    public Hologram getNearestHologram(Location location, double maxDistance) {
        Hologram nearest = null;
        // Only holograms strictly closer than maxDistance count. With maxDistance 5 and holograms
        // at 3 and 4 blocks, the one at 3 is returned, and null means none was in range.
        double nearestDistance = maxDistance;
        
        for (Hologram hologram : holograms.values()) {
            // Holograms in other worlds are skipped, since Location.distance throws across worlds.
            if (!hologram.getLocation().getWorld().equals(location.getWorld())) continue;
            
            double distance = hologram.getLocation().distance(location);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = hologram;
            }
        }
        
        return nearest;
    }
}
