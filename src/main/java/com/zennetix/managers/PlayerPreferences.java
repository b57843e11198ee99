/*
 * Keeps per-player settings (scoreboard, sounds, particles, private messages, language and
 * player-hider state) in a YAML file named after the UUID, in the data folder's playerdata
 * directory. Instances are shared through a static cache: get builds one on first use, which loads
 * the file or writes a default one, and afterwards returns the same object without reading the
 * disk again. Setters change memory only; save writes all six keys, and remove and clearCache save
 * entries as they release them.
 */
package com.zennetix.managers;

import com.zennetix.ZenneTix;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class PlayerPreferences {

    /**
     * One instance per UUID for the whole server, shared by every caller of get.
     */
    private static final Map<UUID, PlayerPreferences> cache = new ConcurrentHashMap<>();

    private final ZenneTix plugin;
    private final UUID uuid;
    private final File file;
    private FileConfiguration config;

    private boolean scoreboardEnabled = true;
    private boolean soundsEnabled = true;
    private boolean particlesEnabled = true;
    private boolean privateMessagesEnabled = true;
    private String language = "en";
    private String playerHiderState = "ALL";

    private PlayerPreferences(ZenneTix plugin, UUID uuid) {
        this.plugin = plugin;
        this.uuid = uuid;
        this.file = new File(plugin.getDataFolder() + "/playerdata", uuid.toString() + ".yml");
        load();
    }

    public static PlayerPreferences get(ZenneTix plugin, UUID uuid) {
        // computeIfAbsent runs the constructor, and with it the file read or first write, only
        // when the UUID is not cached yet.
        return cache.computeIfAbsent(uuid, id -> new PlayerPreferences(plugin, id));
    }

    public static void remove(UUID uuid) {
        // The instance is saved after it leaves the cache, so changes made through setters reach
        // disk.
        PlayerPreferences prefs = cache.remove(uuid);
        if (prefs != null) {
            prefs.save();
        }
    }

    public static void saveAll() {
        cache.values().forEach(PlayerPreferences::save);
    }

    public static void clearCache() {
        // Saving first means no unsaved changes are lost when the entries are dropped.
        saveAll();
        cache.clear();
    }

    public void load() {
        // A first-time player gets a file with default values written at once.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            config = new YamlConfiguration();
            setDefaults();
            save();
            return;
        }

        // Each missing key falls back to the same default as its field.
        config = YamlConfiguration.loadConfiguration(file);
        this.scoreboardEnabled = config.getBoolean("scoreboard", true);
        this.soundsEnabled = config.getBoolean("sounds", true);
        this.particlesEnabled = config.getBoolean("particles", true);
        this.privateMessagesEnabled = config.getBoolean("private-messages", true);
        this.language = config.getString("language", "en");
        this.playerHiderState = config.getString("player-hider", "ALL");
    }

    private void setDefaults() {
        scoreboardEnabled = true;
        soundsEnabled = true;
        particlesEnabled = true;
        privateMessagesEnabled = true;
        language = "en";
        playerHiderState = "ALL";
    }

    public void save() {
        // config is normally set by load, and this covers a save made before it.
        if (config == null) {
            config = new YamlConfiguration();
        }

        // Keys are set on the loaded config, so any other keys already in the file survive the
        // rewrite.
        config.set("scoreboard", scoreboardEnabled);
        config.set("sounds", soundsEnabled);
        config.set("particles", particlesEnabled);
        config.set("private-messages", privateMessagesEnabled);
        config.set("language", language);
        config.set("player-hider", playerHiderState);

        try {
            file.getParentFile().mkdirs();
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save player preferences for " + uuid + ": " + e.getMessage());
        }
    }

    public boolean isScoreboardEnabled() {
        return scoreboardEnabled;
    }

    public void setScoreboardEnabled(boolean scoreboardEnabled) {
        this.scoreboardEnabled = scoreboardEnabled;
    }

    public boolean isSoundsEnabled() {
        return soundsEnabled;
    }

    public void setSoundsEnabled(boolean soundsEnabled) {
        this.soundsEnabled = soundsEnabled;
    }

    public boolean isParticlesEnabled() {
        return particlesEnabled;
    }

    public void setParticlesEnabled(boolean particlesEnabled) {
        this.particlesEnabled = particlesEnabled;
    }

    public boolean isPrivateMessagesEnabled() {
        return privateMessagesEnabled;
    }

    public void setPrivateMessagesEnabled(boolean privateMessagesEnabled) {
        this.privateMessagesEnabled = privateMessagesEnabled;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPlayerHiderState() {
        return playerHiderState;
    }

    public void setPlayerHiderState(String playerHiderState) {
        this.playerHiderState = playerHiderState;
    }

    public UUID getUuid() {
        return uuid;
    }
}
