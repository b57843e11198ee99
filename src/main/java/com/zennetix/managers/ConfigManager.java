package com.zennetix.managers;

import com.zennetix.ZenneTix;
import com.zennetix.utils.ItemBuilder;
import com.zennetix.utils.MessageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds the plugin's files: config.yml (settings), items.yml (lobby items), menus.yml (menus),
 * messages.yml (player messages, keyed at the root) and bedrock-forms.yml.
 */
public class ConfigManager {

    private final ZenneTix plugin;

    private File configFile;
    private File itemsFile;
    private File menusFile;
    private FileConfiguration config;
    private FileConfiguration items;
    private FileConfiguration menus;
    private FileConfiguration messages;
    private BedrockFormsConfig bedrockForms;

    public ConfigManager(ZenneTix plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads every file, writing the bundled default of each one that is missing.
     */
    public void loadAllConfigs() {
        configFile = new File(plugin.getDataFolder(), "config.yml");
        itemsFile = new File(plugin.getDataFolder(), "items.yml");
        menusFile = new File(plugin.getDataFolder(), "menus.yml");
        config = load(configFile);
        items = load(itemsFile);
        menus = load(menusFile);
        messages = load(new File(plugin.getDataFolder(), "messages.yml"));

        // One instance for the plugin's life, so a reload reaches every holder of it.
        if (bedrockForms == null) {
            bedrockForms = new BedrockFormsConfig(plugin);
        } else {
            bedrockForms.reload();
        }
        plugin.debug("Loaded config.yml, items.yml, menus.yml, messages.yml and bedrock-forms.yml");
    }

    private FileConfiguration load(File file) {
        if (!file.exists()) {
            plugin.saveResource(file.getName(), false);
        }
        return YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Writes the files the plugin changes at run time: config.yml, items.yml and menus.yml.
     */
    public void saveAllConfigs() {
        saveConfig();
        saveItems();
        saveMenus();
    }

    /**
     * Writes config.yml.
     */
    public void saveConfig() {
        save(config, configFile);
    }

    /**
     * Writes items.yml.
     */
    public void saveItems() {
        save(items, itemsFile);
    }

    /**
     * Writes menus.yml.
     */
    public void saveMenus() {
        save(menus, menusFile);
    }

    private void save(FileConfiguration configuration, File target) {
        // Nothing to write before the first load.
        if (configuration == null) {
            return;
        }
        try {
            configuration.save(target);
        } catch (IOException e) {
            plugin.log(Level.SEVERE, "Could not save " + target.getName() + ": " + e.getMessage());
        }
    }

    /**
     * Gets the contents of config.yml.
     *
     * @return the contents of config.yml
     */
    public FileConfiguration getConfig() {
        return config;
    }

    /**
     * Gets the contents of items.yml.
     *
     * @return the contents of items.yml
     */
    public FileConfiguration getItems() {
        return items;
    }

    /**
     * Gets the contents of menus.yml.
     *
     * @return the contents of menus.yml
     */
    public FileConfiguration getMenus() {
        return menus;
    }

    /**
     * Gets the Bedrock forms configuration, which reloads with the other files.
     *
     * @return the Bedrock forms configuration
     */
    public BedrockFormsConfig getBedrockForms() {
        return bedrockForms;
    }

    /**
     * Reads a flag from config.yml.
     *
     * @param path the key
     * @return the value, false when unset
     */
    public boolean getBoolean(String path) {
        return config.getBoolean(path);
    }

    /**
     * Reads a flag from config.yml.
     *
     * @param path the key
     * @param def the value when unset
     * @return the value
     */
    public boolean getBoolean(String path, boolean def) {
        return config.getBoolean(path, def);
    }

    /**
     * Reads a string from config.yml.
     *
     * @param path the key
     * @param def the value when unset
     * @return the value
     */
    public String getString(String path, String def) {
        return config.getString(path, def);
    }

    /**
     * Reads a whole number from config.yml.
     *
     * @param path the key
     * @param def the value when unset
     * @return the value
     */
    public int getInt(String path, int def) {
        return config.getInt(path, def);
    }

    /**
     * Reads a number from config.yml.
     *
     * @param path the key
     * @param def the value when unset
     * @return the value
     */
    public double getDouble(String path, double def) {
        return config.getDouble(path, def);
    }

    /**
     * Reads a string list from config.yml.
     *
     * @param path the key
     * @return a mutable copy, empty when unset
     */
    public List<String> getStringList(String path) {
        return new ArrayList<>(config.getStringList(path));
    }

    /**
     * Reads a section from config.yml.
     *
     * @param path the key
     * @return the section, or null when absent
     */
    public ConfigurationSection getSection(String path) {
        return config.getConfigurationSection(path);
    }

    /**
     * Reads a player message from messages.yml.
     *
     * @param key the message key
     * @return the raw text with & codes, or the key itself when the message is missing
     */
    public String getMessage(String key) {
        return messages.getString(key, key);
    }

    /**
     * Writes a location as a section of world, x, y, z, yaw and pitch.
     *
     * @param section the parent section
     * @param path the key of the new section
     * @param location the location to store
     */
    public void serializeLocation(ConfigurationSection section, String path, Location location) {
        ConfigurationSection target = section.createSection(path);
        target.set("world", location.getWorld().getName());
        target.set("x", location.getX());
        target.set("y", location.getY());
        target.set("z", location.getZ());
        target.set("yaw", location.getYaw());
        target.set("pitch", location.getPitch());
    }

    /**
     * Reads a location written by {@link #serializeLocation}.
     *
     * @param section the parent section
     * @param path the key of the location section
     * @return the location, or null when absent or its world is not loaded
     */
    public Location deserializeLocation(ConfigurationSection section, String path) {
        ConfigurationSection target = section.getConfigurationSection(path);
        if (target == null || target.getString("world") == null) {
            return null;
        }
        World world = Bukkit.getWorld(target.getString("world"));
        if (world == null) {
            return null;
        }
        return new Location(world, target.getDouble("x"), target.getDouble("y"), target.getDouble("z"),
                (float) target.getDouble("yaw"), (float) target.getDouble("pitch"));
    }

    /**
     * Writes an item as a section of material, amount, name, lore and glow, the keys that
     * menus.yml and items.yml use.
     *
     * @param parent the parent section
     * @param key the key of the new section
     * @param item the item to store
     */
    public void serializeItemStack(ConfigurationSection parent, String key, ItemStack item) {
        ConfigurationSection section = parent.createSection(key);
        section.set("material", item.getType().name());
        if (item.getAmount() > 1) {
            section.set("amount", item.getAmount());
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        if (meta.hasDisplayName()) {
            section.set("name", MessageUtils.toLegacy(meta.displayName()));
        }
        if (meta.hasLore()) {
            List<String> lore = new ArrayList<>();
            for (Component line : meta.lore()) {
                lore.add(MessageUtils.toLegacy(line));
            }
            section.set("lore", lore);
        }
        if (meta.hasEnchantmentGlintOverride() && meta.getEnchantmentGlintOverride()) {
            section.set("glow", true);
        }
    }

    /**
     * Reads an item written by {@link #serializeItemStack}.
     *
     * @param parent the parent section
     * @param key the key of the item section
     * @return the item, or null when the section or its material is missing or unknown
     */
    public ItemStack deserializeItemStack(ConfigurationSection parent, String key) {
        ConfigurationSection section = parent.getConfigurationSection(key);
        if (section == null) {
            return null;
        }
        String materialName = section.getString("material", "");
        Material material;
        try {
            material = Material.valueOf(materialName.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.log(Level.WARNING, "Unknown material '" + materialName + "' for item " + key);
            return null;
        }

        ItemBuilder builder = new ItemBuilder(new ItemStack(material, section.getInt("amount", 1)));
        if (section.getString("name") != null) {
            builder.name(section.getString("name"));
        }
        return builder.lore(section.getStringList("lore"))
                .glow(section.getBoolean("glow"))
                .build();
    }
}
