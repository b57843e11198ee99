package com.zennetix.managers;

import com.zennetix.ZenneTix;
import com.zennetix.utils.ItemBuilder;
import com.zennetix.utils.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Manages lobby items that are given to players
 * Supports custom items and compass behavior disabling
 */
public class LobbyItemManager {

    private final ZenneTix plugin;
    private final Map<Integer, ItemStack> lobbyItems;
    private final Map<Integer, String> itemActions;

    // Slot constants
    private static final int SERVER_SELECTOR_SLOT = 0;
    /**
     * Player inventory indices 0-8 are the hotbar, so these three defaults sit at its left end,
     * centre and right end.
     */
    private static final int PLAYER_HIDER_SLOT = 4;
    private static final int GADGETS_SLOT = 8;

    public LobbyItemManager(ZenneTix plugin) {
        this.plugin = plugin;
        this.lobbyItems = new HashMap<>();
        this.itemActions = new HashMap<>();
        loadItems();
    }

    /**
     * Load lobby items from items.yml
     */
    public void loadItems() {
        // Both maps are emptied first so a reload drops slots that were removed from items.yml
        // instead of keeping stale entries.
        lobbyItems.clear();
        itemActions.clear();

        FileConfiguration itemsConfig = plugin.getConfigManager().getItems();
        ConfigurationSection itemsSection = itemsConfig.getConfigurationSection("lobby-items");

        // With no "lobby-items" section, the built-in defaults are used and then written out, so
        // the next load reads them from the file.
        if (itemsSection == null) {
            plugin.getLogger().info("No lobby items configured, loading defaults...");
            loadDefaultItems();
            return;
        }

        for (String key : itemsSection.getKeys(false)) {
            // Only keys of the form "slot-<n>" count; any other key under the section is skipped
            // silently.
            if (!key.startsWith("slot-")) {
                continue;
            }

            try {
                // "slot-abc" throws NumberFormatException and is logged below; that key is skipped
                // and the rest still load.
                int slot = Integer.parseInt(key.replace("slot-", ""));
                ItemStack item = plugin.getConfigManager().deserializeItemStack(itemsSection, key);

                // If the item cannot be deserialized, the slot is left out entirely, and so is its
                // action.
                if (item != null) {
                    lobbyItems.put(slot, item);

                    // Load action if present
                    String action = itemsSection.getString(key + ".action");
                    if (action != null && !action.isEmpty()) {
                        itemActions.put(slot, action);
                    }
                }
            } catch (NumberFormatException e) {
                plugin.getLogger().warning("Invalid slot key: " + key);
            }
        }

        plugin.getLogger().info("Loaded " + lobbyItems.size() + " lobby items");
    }

    /**
     * Load default lobby items and save them to config
     */
    private void loadDefaultItems() {
        ConfigManager configManager = plugin.getConfigManager();

        // Server Selector (Compass)
        if (configManager.getBoolean("items.server-selector.enabled", true)) {
            ItemStack serverSelector = new ItemBuilder(Material.COMPASS)
                    .name("&a&lServer Selector")
                    .lore("&7Click to select a server!", "", "&eClick to open!")
                    .glow(true)
                    .build();
            lobbyItems.put(SERVER_SELECTOR_SLOT, serverSelector);
            itemActions.put(SERVER_SELECTOR_SLOT, "[menu] server-selector");
        }

        // Player Hider (Blaze Rod)
        if (configManager.getBoolean("items.player-hider.enabled", true)) {
            ItemStack playerHider = new ItemBuilder(Material.BLAZE_ROD)
                    .name("&e&lPlayer Visibility")
                    .lore("&7Toggle player visibility", "",
                            "&aCurrently: &fShowing all players", "",
                            "&eClick to toggle!")
                    .build();
            lobbyItems.put(PLAYER_HIDER_SLOT, playerHider);
            itemActions.put(PLAYER_HIDER_SLOT, "[player-hider]");
        }

        // Gadgets (Chest)
        if (configManager.getBoolean("items.gadgets.enabled", true)) {
            ItemStack gadgets = new ItemBuilder(Material.CHEST)
                    .name("&d&lGadgets")
                    .lore("&7Fun cosmetic gadgets!", "", "&eClick to open!")
                    .build();
            lobbyItems.put(GADGETS_SLOT, gadgets);
            itemActions.put(GADGETS_SLOT, "[menu] gadgets");
        }

        // Save defaults to config
        saveCurrentItems();
    }

    /**
     * Give lobby items to a player
     * Uses items.yml for custom configuration
     */
    public void giveItems(Player player) {
        if (!plugin.getConfigManager().getBoolean("items.enabled")) {
            return;
        }

        if (!plugin.isLobbyWorld(player.getWorld().getName())) {
            return;
        }

        // Clear inventory if configured
        if (plugin.getConfigManager().getBoolean("items.clear-inventory", true)) {
            // A default of true means the inventory and armor are wiped unless the config turns
            // this off.
            player.getInventory().clear();
            player.getInventory().setArmorContents(null);
        }

        for (Map.Entry<Integer, ItemStack> entry : lobbyItems.entrySet()) {
            // Each stack is cloned so placeholder and compass changes never alter the stored
            // template shared by all players.
            ItemStack item = entry.getValue().clone();

            // Apply placeholders if PlaceholderAPI is available
            item = applyPlaceholders(item, player);

            // Disable compass behavior if configured (no lodestone tracking)
            if (item.getType() == Material.COMPASS && isCompassBehaviorDisabled(entry.getKey())) {
                item = stripCompassBehavior(item);
            }

            player.getInventory().setItem(entry.getKey(), item);
        }
    }

    /**
     * Give player items - alias for giveItems
     */
    public void givePlayerItems(Player player) {
        giveItems(player);
    }

    /**
     * Apply PlaceholderAPI placeholders to an item
     */
    private ItemStack applyPlaceholders(ItemStack item, Player player) {
        if (!plugin.hasPlaceholderAPI() || item.getItemMeta() == null) {
            return item;
        }

        // PlaceholderAPI works on plain strings, so the name and each lore line are turned into
        // legacy text, filled in for this player and turned back into components.
        ItemStack result = item.clone();
        ItemMeta meta = result.getItemMeta();

        // Apply to display name
        if (meta.hasDisplayName()) {
            String name = MessageUtils.toLegacy(meta.displayName());
            name = plugin.getPlaceholderAPIHook().setPlaceholders(player, name);
            meta.displayName(MessageUtils.colorize(name));
        }

        // Apply to lore
        if (meta.hasLore() && meta.lore() != null) {
            ArrayList<Component> newLore = new ArrayList<>();
            for (Component line : meta.lore()) {
                String loreText = MessageUtils.toLegacy(line);
                loreText = plugin.getPlaceholderAPIHook().setPlaceholders(player, loreText);
                newLore.add(MessageUtils.colorize(loreText));
            }
            meta.lore(newLore);
        }

        result.setItemMeta(meta);
        return result;
    }

    /**
     * Save current inventory as lobby items
     * This allows admins to set up their hotbar and save it
     */
    public void saveInventoryAsLobbyItems(Player player) {
        PlayerInventory inv = player.getInventory();
        FileConfiguration itemsConfig = plugin.getConfigManager().getItems();

        // Clear existing lobby items
        itemsConfig.set("lobby-items", null);

        // Create new section
        ConfigurationSection itemsSection = itemsConfig.createSection("lobby-items");

        int count = 0;
        // Only main inventory indices 0-35 are read; armor and off-hand are not saved.
        for (int slot = 0; slot < 36; slot++) { // 0-35 for main inventory
            ItemStack item = inv.getItem(slot);
            if (item != null && item.getType() != Material.AIR) {
                plugin.getConfigManager().serializeItemStack(itemsSection, "slot-" + slot, item);

                // Try to detect action based on item type
                String defaultAction = guessItemAction(item);
                // A null guess means the item type has no default action, and no action line is
                // written.
                if (defaultAction != null) {
                    itemsSection.set("slot-" + slot + ".action", defaultAction);
                }
                count++;
            }
        }

        // Save to file
        plugin.getConfigManager().saveItems();

        // Reload
        loadItems();

        player.sendMessage(MessageUtils.colorize(
                "&aSuccessfully saved " + count + " items as lobby items!"));
        player.sendMessage(MessageUtils.colorize(
                "&7Tip: Edit &fitems.yml &7to add actions like &f[menu] server-selector"));
    }

    /**
     * Guess the default action for an item based on its type
     */
    private String guessItemAction(ItemStack item) {
        return switch (item.getType()) {
            case COMPASS -> "[menu] server-selector";
            case BLAZE_ROD, BLAZE_POWDER -> "[player-hider]";
            case CHEST, ENDER_CHEST -> "[menu] gadgets";
            case NETHER_STAR -> "[spawn]";
            case CLOCK -> "[menu] settings";
            case BOOK, WRITTEN_BOOK -> "[message] &7Use &f/help &7for commands!";
            case EMERALD -> "[url] https://store.yourserver.com";
            default -> null;
        };
    }

    /**
     * Save current lobby items to config file
     */
    public void saveCurrentItems() {
        FileConfiguration itemsConfig = plugin.getConfigManager().getItems();

        // The compass flag is kept only in the file, so it is read before the section is cleared
        Set<Integer> compassDisabled = new HashSet<>();
        for (int slot : lobbyItems.keySet()) {
            if (isCompassBehaviorDisabled(slot)) {
                compassDisabled.add(slot);
            }
        }

        // Clear existing
        itemsConfig.set("lobby-items", null);

        ConfigurationSection itemsSection = itemsConfig.createSection("lobby-items");

        for (Map.Entry<Integer, ItemStack> entry : lobbyItems.entrySet()) {
            int slot = entry.getKey();
            plugin.getConfigManager().serializeItemStack(itemsSection, "slot-" + slot, entry.getValue());

            // Save action if present
            String action = itemActions.get(slot);
            if (action != null) {
                itemsSection.set("slot-" + slot + ".action", action);
            }
            if (compassDisabled.contains(slot)) {
                itemsSection.set("slot-" + slot + ".disable-compass-behavior", true);
            }
        }

        plugin.getConfigManager().saveItems();
    }

    /**
     * Get the action for a lobby item
     */
    public String getAction(int slot) {
        return itemActions.get(slot);
    }

    /**
     * Check if an item slot has a lobby item
     */
    public boolean isLobbyItem(int slot) {
        return lobbyItems.containsKey(slot);
    }

    /**
     * Get a specific lobby item
     */
    public ItemStack getLobbyItem(int slot) {
        return lobbyItems.get(slot);
    }

    /**
     * Reload lobby items
     */
    public void reload() {
        loadItems();
    }

    /**
     * Set a lobby item at a specific slot
     */
    public void setLobbyItem(int slot, ItemStack item, String action) {
        lobbyItems.put(slot, item);
        // A null or empty action leaves any action already mapped to this slot in place.
        if (action != null && !action.isEmpty()) {
            itemActions.put(slot, action);
        }
        saveCurrentItems();
    }

    /**
     * Remove a lobby item from a slot
     */
    public void removeLobbyItem(int slot) {
        lobbyItems.remove(slot);
        itemActions.remove(slot);
        saveCurrentItems();
    }

    /**
     * Get all lobby items (for editing)
     */
    public Map<Integer, ItemStack> getAllItems() {
        // Only the map is copied; the ItemStack values are the same objects held in lobbyItems.
        return new HashMap<>(lobbyItems);
    }

    /**
     * Get all actions (for editing)
     */
    public Map<Integer, String> getAllActions() {
        return new HashMap<>(itemActions);
    }

    /**
     * Check if compass behavior should be disabled for this slot
     */
    private boolean isCompassBehaviorDisabled(int slot) {
        FileConfiguration itemsConfig = plugin.getConfigManager().getItems();
        String path = "lobby-items.slot-" + slot + ".disable-compass-behavior";
        // This is read from the file on every call and is false when the key is absent.
        return itemsConfig.getBoolean(path, false);
    }

    /**
     * Strip lodestone/tracking behavior from compass
     */
    private ItemStack stripCompassBehavior(ItemStack item) {
        if (item == null || item.getType() != Material.COMPASS) {
            return item;
        }

        ItemStack result = item.clone();
        ItemMeta meta = result.getItemMeta();

        // Only CompassMeta carries lodestone data; any other meta is returned unchanged on the
        // clone.
        if (meta instanceof CompassMeta compassMeta) {
            // Remove lodestone tracking by unsetting the lodestone location
            compassMeta.setLodestone(null);
            compassMeta.setLodestoneTracked(false);
            result.setItemMeta(compassMeta);
        }

        return result;
    }
}
