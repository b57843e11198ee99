/*
 * Keeps a table of named chest menus, loaded from the "menus" section of the menus config, and
 * opens them for players. The table is keyed by lowercase name, and each MenuData holds a title,
 * row count, optional sound and permission, and a slot-to-MenuItem map whose MenuItems carry
 * bracketed action strings. openMenu sends Floodgate players to Bedrock forms, sends a few
 * reserved names to dedicated GUI classes, and otherwise builds a chest with placeholders filled
 * in and records it in playersInMenu. handleClick reads that record, finds the item at the clicked
 * slot and passes each of its actions to executeAction, which dispatches on the action's prefix to
 * teleports, commands, messages, effects, gadgets and more. The in-game editor is a two-step pair:
 * openEditor records the player in playersInEditor, and saveEditorContents must later be given the
 * edited inventory to rebuild the slots and write everything back through saveMenus.
 */
package com.zennetix.managers;

import com.zennetix.ZenneTix;
import com.zennetix.gui.GadgetMenuGUI;
import com.zennetix.gui.LanguageMenuGUI;
import com.zennetix.gui.ProfileMenuGUI;
import com.zennetix.gui.ServerSelectorGUI;
import com.zennetix.gui.SettingsMenuGUI;
import com.zennetix.gui.bedrock.CustomMenuForm;
import com.zennetix.gui.bedrock.GadgetMenuForm;
import com.zennetix.gui.bedrock.LanguageMenuForm;
import com.zennetix.gui.bedrock.ProfileMenuForm;
import com.zennetix.gui.bedrock.ServerSelectorForm;
import com.zennetix.gui.bedrock.SettingsMenuForm;
import com.zennetix.libs.cumulus.form.SimpleForm;
import com.zennetix.utils.ItemBuilder;
import com.zennetix.utils.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;
import org.geysermc.floodgate.api.FloodgateApi;

/**
 * Manages custom menus with full GUI editor support.
 * Supports server selection, custom actions, and item configuration.
 * Automatically detects Bedrock players via Floodgate and shows forms instead of chest GUIs.
 */
public class MenuManager {
    
    /**
     * Source of the config manager, the Floodgate, PlaceholderAPI and proxy hooks, and the
     * scheduler owner used by every method below.
     */
    private final ZenneTix plugin;
    /**
     * Keys are always lowercase, and every lookup lowercases its argument, so menu names match
     * without regard to case; this plain HashMap is not concurrent, unlike the two tracking maps.
     */
    private final Map<String, MenuData> menus;
    /**
     * Player UUID to the lowercase name of the menu being edited; openEditor adds the entry,
     * saveEditorContents removes it, and closeAllMenus clears all of them.
     */
    private final Map<UUID, String> playersInEditor;
    /**
     * Player UUID to the lowercase name of a chest menu built from the table; only openMenu's
     * regular path and openConfigMenu add entries, so dedicated GUIs and Bedrock forms are never
     * recorded here.
     */
    private final Map<UUID, String> playersInMenu;
    
    /**
     * Loads the table right away, so the plugin's config manager must already be available; when
     * no menus exist yet this can also write the two default menus to the file.
     */
    public MenuManager(ZenneTix plugin) {
        this.plugin = plugin;
        this.menus = new HashMap<>();
        this.playersInEditor = new ConcurrentHashMap<>();
        this.playersInMenu = new ConcurrentHashMap<>();
        loadMenus();
    }
    
    /**
     * Menu data holder
     */
    public static class MenuData {
        private String name;
        private String title;
        private int rows;
        /**
         * Zero-based inventory slot to item; the chest size is rows times 9, so 3 rows give slots
         * 0 to 26.
         */
        private Map<Integer, MenuItem> items;
        /**
         * Name of a Sound constant, uppercased before lookup; null means no sound is played, and
         * an unknown name is ignored when the menu opens.
         */
        private String openSound;
        /**
         * Null means anyone may open the menu; otherwise the player must hold this node.
         */
        private String permission;
        
        public MenuData(String name, String title, int rows) {
            this.name = name;
            this.title = title;
            this.rows = rows;
            this.items = new HashMap<>();
        }
        
        public String getName() { return name; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public int getRows() { return rows; }
        public void setRows(int rows) { this.rows = rows; }
        /**
         * Returns the live map, not a copy; loadMenus, createDefaultMenus and saveEditorContents
         * add and remove entries through it.
         */
        public Map<Integer, MenuItem> getItems() { return items; }
        public String getOpenSound() { return openSound; }
        public void setOpenSound(String openSound) { this.openSound = openSound; }
        public String getPermission() { return permission; }
        public void setPermission(String permission) { this.permission = permission; }
    }
    
    /**
     * Menu item with actions
     */
    public static class MenuItem {
        private ItemStack item;
        /**
         * Each entry is a bracketed action such as "[close]" or "[server] survival", and
         * executeAction parses it.
         */
        private List<String> actions;
        private String closeAfterClick; // "true", "false", or custom
        
        public MenuItem(ItemStack item) {
            this.item = item;
            this.actions = new ArrayList<>();
        }
        
        public ItemStack getItem() { return item; }
        public void setItem(ItemStack item) { this.item = item; }
        /**
         * The live list; setItemAction clears it in place and adds a single entry.
         */
        public List<String> getActions() { return actions; }
        public void addAction(String action) { this.actions.add(action); }
        public void setActions(List<String> actions) { this.actions = actions; }
        public String getCloseAfterClick() { return closeAfterClick; }
        /**
         * handleClick closes the inventory unless this value equals "false" ignoring case, so
         * null, "true" and any other text all close it.
         */
        public void setCloseAfterClick(String closeAfterClick) { this.closeAfterClick = closeAfterClick; }
    }
    
    /**
     * Load all menus from config
     */
    public void loadMenus() {
        // Emptying the table first means a reload drops menus that were removed from the file.
        menus.clear();
        
        FileConfiguration menusConfig = plugin.getConfigManager().getMenus();
        // With no menus file the defaults are built anyway, but the saveMenus call at the end of
        // createDefaultMenus returns early, so they exist only in memory.
        if (menusConfig == null) {
            plugin.log(Level.WARNING, "Menus config is null, creating defaults...");
            createDefaultMenus();
            return;
        }
        
        ConfigurationSection menusSection = menusConfig.getConfigurationSection("menus");
        
        // A file without a "menus" section gets the defaults, and those are written back to it.
        if (menusSection == null) {
            plugin.log(Level.INFO, "No custom menus configured, creating defaults...");
            createDefaultMenus();
            return;
        }
        
        // Load each menu
        for (String menuName : menusSection.getKeys(false)) {
            ConfigurationSection menuSection = menusSection.getConfigurationSection(menuName);
            // Keys under "menus" that are plain values rather than sections are skipped.
            if (menuSection == null) continue;
            
            // Fallbacks are the title "&8Menu" and 3 rows, which gives a 27-slot chest.
            String title = menuSection.getString("title", "&8Menu");
            // The row count is not range-checked here; openMenu and openEditor use it directly as
            // rows times 9 slots.
            int rows = menuSection.getInt("rows", 3);
            
            MenuData menuData = new MenuData(menuName, title, rows);
            menuData.setOpenSound(menuSection.getString("open-sound"));
            menuData.setPermission(menuSection.getString("permission"));
            
            // Load items
            ConfigurationSection itemsSection = menuSection.getConfigurationSection("items");
            if (itemsSection != null) {
                // Each key under "items" must parse as an integer slot; a key such as "abc" throws
                // NumberFormatException and is skipped silently. A negative key parses and is
                // stored, but the open paths never place it.
                for (String slotKey : itemsSection.getKeys(false)) {
                    try {
                        int slot = Integer.parseInt(slotKey);
                        ConfigurationSection itemSection = itemsSection.getConfigurationSection(slotKey);
                        if (itemSection == null) continue;
                        
                        // The parent section and the slot key are passed, which matches how
                        // saveMenus calls serializeItemStack; when no stack comes back, the slot
                        // is skipped along with its actions.
                        ItemStack item = plugin.getConfigManager().deserializeItemStack(itemsSection, slotKey);
                        if (item != null) {
                            MenuItem menuItem = new MenuItem(item);
                            // In Bukkit an absent "actions" key gives an empty list, so an item
                            // saved without actions loads with none.
                            menuItem.setActions(itemSection.getStringList("actions"));
                            // An absent key becomes "true", so items close the menu on click
                            // unless they are set otherwise.
                            menuItem.setCloseAfterClick(itemSection.getString("close-after-click", "true"));
                            menuData.getItems().put(slot, menuItem);
                        }
                    } catch (NumberFormatException ignored) {}
                }
            }
            
            // Stored under the lowercased key while MenuData keeps the name as written, so "Shop"
            // and "shop" in the file collide and one replaces the other.
            menus.put(menuName.toLowerCase(), menuData);
        }
        
        plugin.log(Level.INFO, "Loaded " + menus.size() + " custom menus");
    }
    
    /**
     * Save all menus to config
     */
    public void saveMenus() {
        // The file is needed both as the target of the writes and for the final save through the
        // config manager.
        FileConfiguration menusConfig = plugin.getConfigManager().getMenus();
        // Without a menus file there is nowhere to write, as loadMenus allows
        if (menusConfig == null) return;
        
        // Clear existing
        menusConfig.set("menus", null);
        
        ConfigurationSection menusSection = menusConfig.createSection("menus");
        
        // The section name written is the lowercase map key, so a mixed-case menu name in the file
        // comes back lowercased after any save.
        for (Map.Entry<String, MenuData> entry : menus.entrySet()) {
            MenuData menu = entry.getValue();
            ConfigurationSection menuSection = menusSection.createSection(entry.getKey());
            
            menuSection.set("title", menu.getTitle());
            menuSection.set("rows", menu.getRows());
            if (menu.getOpenSound() != null) {
                menuSection.set("open-sound", menu.getOpenSound());
            }
            if (menu.getPermission() != null) {
                menuSection.set("permission", menu.getPermission());
            }
            
            // Save items
            ConfigurationSection itemsSection = menuSection.createSection("items");
            for (Map.Entry<Integer, MenuItem> itemEntry : menu.getItems().entrySet()) {
                MenuItem menuItem = itemEntry.getValue();
                String slotKey = String.valueOf(itemEntry.getKey());
                
                // The stack is serialized first so that its slot section exists before actions and
                // the close flag are added to it.
                plugin.getConfigManager().serializeItemStack(itemsSection, slotKey, menuItem.getItem());
                
                ConfigurationSection itemSection = itemsSection.getConfigurationSection(slotKey);
                // An empty action list is not written; loadMenus turns the absent key back into an
                // empty list.
                if (itemSection != null && !menuItem.getActions().isEmpty()) {
                    itemSection.set("actions", menuItem.getActions());
                }
                // Items built with new MenuItem and never given a flag, such as the defaults and
                // items added in the editor, leave the key out, so they reload as "true".
                if (itemSection != null && menuItem.getCloseAfterClick() != null) {
                    itemSection.set("close-after-click", menuItem.getCloseAfterClick());
                }
            }
        }
        
        // Writes the in-memory config back to disk through the config manager.
        plugin.getConfigManager().saveMenus();
    }
    
    /**
     * Create default menus if none exist
     */
    private void createDefaultMenus() {
        // Server Selector Menu
        MenuData serverSelector = new MenuData("server-selector", "&a&lServer Selector", 3);
        // Must be a Sound constant name, because openMenu looks it up with Sound.valueOf.
        serverSelector.setOpenSound("BLOCK_CHEST_OPEN");
        
        // Survival server
        MenuItem survivalItem = new MenuItem(new ItemBuilder(Material.GRASS_BLOCK)
            .name("&a&lSurvival")
            .lore("&7Classic survival experience", "", "&eClick to join!")
            .build());
        // This [server] action only connects when the proxy is enabled; otherwise executeAction
        // sends a notice.
        survivalItem.addAction("[server] survival");
        // In a 27-slot chest, slot 11 is the third column of the middle row and slot 13 is its
        // centre; slot 22 is the centre of the bottom row.
        serverSelector.getItems().put(11, survivalItem);
        
        // Skyblock server
        MenuItem skyblockItem = new MenuItem(new ItemBuilder(Material.OAK_SAPLING)
            .name("&b&lSkyblock")
            .lore("&7Island survival", "", "&eClick to join!")
            .build());
        skyblockItem.addAction("[server] skyblock");
        serverSelector.getItems().put(13, skyblockItem);
        
        // Close button
        MenuItem closeItem = new MenuItem(new ItemBuilder(Material.BARRIER)
            .name("&c&lClose")
            .lore("&7Click to close")
            .build());
        closeItem.addAction("[close]");
        serverSelector.getItems().put(22, closeItem);
        
        // Default keys are written already in lowercase, which keeps the rule that every map key
        // is lowercase.
        menus.put("server-selector", serverSelector);
        
        // Main Menu
        MenuData mainMenu = new MenuData("main-menu", "&6&lMain Menu", 3);
        
        // Servers
        MenuItem serversItem = new MenuItem(new ItemBuilder(Material.COMPASS)
            .name("&a&lServer Selector")
            .lore("&7Choose a server to play!", "", "&eClick to open!")
            .glow(true)
            .build());
        // Opens through openMenu one tick later, which for a Java player means ServerSelectorGUI
        // rather than the entry above.
        serversItem.addAction("[menu] server-selector");
        mainMenu.getItems().put(10, serversItem);
        
        // Gadgets
        MenuItem gadgetsItem = new MenuItem(new ItemBuilder(Material.CHEST)
            .name("&d&lGadgets")
            .lore("&7Fun cosmetic gadgets!", "", "&eClick to open!")
            .build());
        gadgetsItem.addAction("[menu] gadgets");
        mainMenu.getItems().put(12, gadgetsItem);
        
        // Profile
        MenuItem profileItem = new MenuItem(new ItemBuilder(Material.PLAYER_HEAD)
            .name("&b&lProfile")
            .lore("&7View your profile!", "", "&eClick to open!")
            .build());
        profileItem.addAction("[menu] profile");
        mainMenu.getItems().put(14, profileItem);
        
        // Settings
        MenuItem settingsItem = new MenuItem(new ItemBuilder(Material.COMPARATOR)
            .name("&e&lSettings")
            .lore("&7Customize your experience!", "", "&eClick to open!")
            .build());
        settingsItem.addAction("[menu] settings");
        mainMenu.getItems().put(16, settingsItem);
        
        // Close
        MenuItem mainCloseItem = new MenuItem(new ItemBuilder(Material.BARRIER)
            .name("&c&lClose")
            .lore("&7Click to close")
            .build());
        mainCloseItem.addAction("[close]");
        mainMenu.getItems().put(22, mainCloseItem);
        
        // Reached by Java players only through an explicit "main-menu" name, since Bedrock players
        // get the fixed form from openMainMenuForm instead.
        menus.put("main-menu", mainMenu);
        
        // Persists the defaults unless the menus config is null, in which case saveMenus returns
        // at once.
        saveMenus();
    }
    
    /**
     * Create a new menu
     */
    public void createMenu(String name, int rows) {
        // The first character is uppercased for the title, so "shop" becomes "&8Shop"; an empty
        // name makes substring throw StringIndexOutOfBoundsException.
        String title = "&8" + name.substring(0, 1).toUpperCase() + name.substring(1);
        MenuData menu = new MenuData(name.toLowerCase(), title, rows);
        // put replaces any menu already stored under that lowercase name, and its items go with
        // it.
        menus.put(name.toLowerCase(), menu);
        saveMenus();
    }
    
    /**
     * Delete a menu
     */
    public void deleteMenu(String name) {
        // Removing a name that does not exist changes nothing, but the file is still rewritten.
        menus.remove(name.toLowerCase());
        saveMenus();
    }
    
    /**
     * Check if menu exists
     */
    public boolean menuExists(String name) {
        return menus.containsKey(name.toLowerCase());
    }
    
    /**
     * Get menu data
     */
    public MenuData getMenu(String name) {
        return menus.get(name.toLowerCase());
    }
    
    /**
     * Get all menu names
     */
    public Set<String> getMenuNames() {
        // A live view of the map's keys, so later creates and deletes show through it.
        return menus.keySet();
    }
    
    /**
     * Open a menu for player
     */
    public void openMenu(Player player, String menuName) {
        // Check if player is a Bedrock player and Floodgate is available
        if (usesForm(player, menuName)) {
            // Bedrock players are routed before the special names below. A form set to
            // enabled: false falls through to the Java menu of the same name.
            openBedrockMenu(player, menuName);
            // Returning here means none of the special names below apply to Bedrock players whose
            // form is enabled.
            return;
        }
        
        // The reserved names "server-selector", "language", "profile" and "settings" always open
        // their GUI classes for Java players, even when the table holds a menu of the same name.
        if (menuName.equalsIgnoreCase("server-selector")) {
            new ServerSelectorGUI(plugin, player).open();
            return;
        }
        
        if (menuName.equalsIgnoreCase("language")) {
            new LanguageMenuGUI(plugin, player).open();
            return;
        }
        
        // Check for special GUI menus that should use ProfileMenuGUI
        if (menuName.equalsIgnoreCase("profile")) {
            new ProfileMenuGUI(plugin, player).open();
            return;
        }
        
        // Check for SettingsMenuGUI
        if (menuName.equalsIgnoreCase("settings")) {
            new SettingsMenuGUI(plugin, player).open();
            return;
        }
        
        // Check for GadgetMenuGUI
        // Only use the custom menu if it exists and gadgets.use-custom-menu is enabled
        if (menuName.equalsIgnoreCase("gadgets")) {
            // Both conditions are needed: a "gadgets" entry in the table and the config flag,
            // which defaults to false; otherwise the built-in gadget GUI opens.
            if (menus.containsKey("gadgets") && plugin.getConfigManager().getBoolean("gadgets.use-custom-menu", false)) {
                // Use custom menu if it exists and is enabled
                MenuData menu = menus.get("gadgets");
                openConfigMenu(player, menu);
            } else {
                // Fallback to default GUI
                new GadgetMenuGUI(plugin, player).open();
            }
            return;
        }
        
        // Regular chest GUI menu
        
        MenuData menu = menus.get(menuName.toLowerCase());
        // A name not found in the table only produces a chat message.
        if (menu == null) {
            player.sendMessage(MessageUtils.colorize("&cMenu not found: " + menuName));
            return;
        }
        
        // Check permission
        if (menu.getPermission() != null && !player.hasPermission(menu.getPermission())) {
            // The text comes from the "no-permission" message key in the main config.
            player.sendMessage(MessageUtils.colorize(plugin.getConfigManager().getMessage("no-permission")));
            return;
        }
        
        // Apply PlaceholderAPI to title
        String title = applyPlaceholders(menu.getTitle(), player);
        
        // Create inventory
        Inventory inv = Bukkit.createInventory(null, menu.getRows() * 9, MessageUtils.colorize(title));
        
        // Populate items with placeholders
        for (Map.Entry<Integer, MenuItem> entry : menu.getItems().entrySet()) {
            int slot = entry.getKey();
            // Slots outside the chest are left out of the view but stay in the menu data.
            if (slot >= 0 && slot < inv.getSize()) {
                // Cloning keeps placeholder changes made for one player out of the shared stored
                // stack.
                ItemStack item = entry.getValue().getItem().clone();
                item = applyPlaceholdersToItem(item, player);
                inv.setItem(slot, item);
            }
        }
        
        player.openInventory(inv);
        // This lowercase name is what handleClick uses later to find the menu and the item at the
        // clicked slot.
        playersInMenu.put(player.getUniqueId(), menuName.toLowerCase());
        
        // Play sound
        if (menu.getOpenSound() != null) {
            try {
                // Unknown names throw IllegalArgumentException, which is caught, so a bad sound
                // never stops the menu from opening.
                Sound sound = Sound.valueOf(menu.getOpenSound().toUpperCase());
                player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
            } catch (IllegalArgumentException ignored) {}
        }
    }
    
    /**
     * Whether this player gets the Bedrock form of a menu: a Floodgate player, and the form not
     * set to enabled: false in bedrock-forms.yml.
     */
    public boolean usesForm(Player player, String menuName) {
        // The Floodgate check runs first, so the hook is only used when Floodgate is present; the
        // form-enabled lookup uses the lowercased menu name.
        return plugin.hasFloodgate() && plugin.getFloodgateHook().isBedrockPlayer(player)
            && plugin.getConfigManager().getBedrockForms().isFormEnabled(menuName.toLowerCase());
    }
    
    /**
     * Open a Bedrock-friendly form for the player
     * Called when the player is a Bedrock player and Floodgate is available.
     * 
     * @param player The Bedrock player
     * @param menuName The menu to open
     */
    private void openBedrockMenu(Player player, String menuName) {
        plugin.debug("Opening Bedrock form for " + player.getName() + ": " + menuName);
        
        // Built-in names get their own form classes; any other name falls back to a form built
        // from the table entry.
        switch (menuName.toLowerCase()) {
            case "server-selector" -> new ServerSelectorForm(plugin, player).open();
            case "gadgets" -> new GadgetMenuForm(plugin, player).open();
            case "settings" -> new SettingsMenuForm(plugin, player).open();
            case "profile" -> new ProfileMenuForm(plugin, player).open();
            case "language" -> new LanguageMenuForm(plugin, player).open();
            // The main menu form comes from openMainMenuForm with fixed buttons and does not read
            // the main-menu entry in the table.
            case "main-menu" -> openMainMenuForm(player);
            default -> {
                // Try to find custom menu
                MenuData menu = menus.get(menuName.toLowerCase());
                if (menu != null) {
                    // The form is given the MenuData, so it shows the same items as the chest
                    // version of the menu.
                    new CustomMenuForm(plugin, player, menu).open();
                } else {
                    player.sendMessage(MessageUtils.colorize("&cMenu not found: " + menuName));
                }
            }
        }
    }
    
    /**
     * Open the main menu form for Bedrock players
     */
    private void openMainMenuForm(Player player) {
        // Four buttons in a fixed order; a button's position is the id that the handler below
        // receives.
        SimpleForm form = SimpleForm.builder()
                .title("Main Menu")
                .content("Choose an option:")
                .button("§a§lServer Selector\n§7Choose a server to play")
                .button("§d§lGadgets\n§7Fun cosmetic gadgets")
                .button("§b§lProfile\n§7View your stats")
                .button("§e§lSettings\n§7Customize your experience")
                .validResultHandler(response -> {
                    // Ids 0 to 3 match the buttons in the order they were added, and any other id
                    // does nothing; these calls go straight to openBedrockMenu without the enabled
                    // check in usesForm.
                    switch (response.clickedButtonId()) {
                        case 0 -> openBedrockMenu(player, "server-selector");
                        case 1 -> openBedrockMenu(player, "gadgets");
                        case 2 -> openBedrockMenu(player, "profile");
                        case 3 -> openBedrockMenu(player, "settings");
                    }
                })
                .closedOrInvalidResultHandler(() -> {})
                .build();
        
        // Sent through the Floodgate API using the player's UUID, not through the plugin's hook.
        FloodgateApi.getInstance().sendForm(player.getUniqueId(), form);
    }
    
    /**
     * Open a menu from config for a player
     * Used for the custom gadgets menu.
     * 
     * @param player The player to open the menu for
     * @param menu The menu data to display
     */
    private void openConfigMenu(Player player, MenuData menu) {
        // Check permission
        if (menu.getPermission() != null && !player.hasPermission(menu.getPermission())) {
            // The same permission rule as openMenu, so a gated custom gadgets menu is refused in
            // the same way.
            player.sendMessage(MessageUtils.colorize(plugin.getConfigManager().getMessage("no-permission")));
            return;
        }
        
        // Apply PlaceholderAPI to title
        String title = applyPlaceholders(menu.getTitle(), player);
        
        // Create inventory
        Inventory inv = Bukkit.createInventory(null, menu.getRows() * 9, MessageUtils.colorize(title));
        
        // Populate items with placeholders
        for (Map.Entry<Integer, MenuItem> entry : menu.getItems().entrySet()) {
            int slot = entry.getKey();
            // As in openMenu, out-of-range slots are skipped in the view but kept in the data.
            if (slot >= 0 && slot < inv.getSize()) {
                ItemStack item = entry.getValue().getItem().clone();
                item = applyPlaceholdersToItem(item, player);
                inv.setItem(slot, item);
            }
        }
        
        player.openInventory(inv);
        // Recorded under the menu's own name, so a menu loaded from the "gadgets" key is tracked
        // as "gadgets" and handleClick can find it.
        playersInMenu.put(player.getUniqueId(), menu.getName().toLowerCase());
        
        // Play sound
        if (menu.getOpenSound() != null) {
            try {
                // An invalid sound name is ignored here, the same as in openMenu.
                Sound sound = Sound.valueOf(menu.getOpenSound().toUpperCase());
                player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
            } catch (IllegalArgumentException ignored) {}
        }
    }
    
    /**
     * Apply PlaceholderAPI placeholders
     */
    private String applyPlaceholders(String text, Player player) {
        // The two player-name tokens are always replaced, whether or not PlaceholderAPI is
        // installed; for example "%player%'s profile" becomes "Steve's profile".
        text = text.replace("%player%", player.getName());
        text = text.replace("%player_name%", player.getName());
        
        if (plugin.hasPlaceholderAPI()) {
            // Only when the PlaceholderAPI hook is present are the remaining placeholders passed
            // to it.
            text = plugin.getPlaceholderAPIHook().setPlaceholders(player, text);
        }
        
        return text;
    }
    
    /**
     * Apply placeholders to item
     */
    private ItemStack applyPlaceholdersToItem(ItemStack item, Player player) {
        // A stack with no meta has no name or lore to change, so it is returned as it is.
        if (item.getItemMeta() == null) return item;
        
        // The clone keeps the caller's stack unchanged; openMenu already passes a copy, so the
        // stored item is copied twice.
        ItemStack result = item.clone();
        ItemMeta meta = result.getItemMeta();
        
        // Apply to display name
        if (meta.hasDisplayName()) {
            // The component name is turned into legacy text so the placeholder replacement can
            // work on a plain string, then it is colorized back into a component.
            String name = MessageUtils.toLegacy(meta.displayName());
            name = applyPlaceholders(name, player);
            meta.displayName(MessageUtils.colorize(name));
        }
        
        // Apply to lore
        if (meta.hasLore() && meta.lore() != null) {
            // Each lore line goes through the same round trip through legacy text and is rebuilt
            // into a new list.
            List<Component> newLore = new ArrayList<>();
            for (Component line : meta.lore()) {
                String loreText = MessageUtils.toLegacy(line);
                loreText = applyPlaceholders(loreText, player);
                newLore.add(MessageUtils.colorize(loreText));
            }
            meta.lore(newLore);
        }
        
        // Bukkit's getItemMeta returns a copy, so the edited meta must be set back on the stack or
        // the changes are lost.
        result.setItemMeta(meta);
        return result;
    }
    
    /**
     * Open menu editor
     */
    public void openEditor(Player player, String menuName) {
        // Reserved names such as "profile" can only be edited if the table holds an entry for
        // them.
        MenuData menu = menus.get(menuName.toLowerCase());
        if (menu == null) {
            player.sendMessage(MessageUtils.colorize("&cMenu not found: " + menuName));
            return;
        }
        
        // The prefix is joined to the stored title, so "&8Shop" shows as "&4&lEDITING: &c&8Shop";
        // placeholders are not filled in here.
        String title = "&4&lEDITING: &c" + menu.getTitle();
        Inventory inv = Bukkit.createInventory(null, menu.getRows() * 9, MessageUtils.colorize(title));
        
        // Populate with items (without actions display)
        for (Map.Entry<Integer, MenuItem> entry : menu.getItems().entrySet()) {
            // Unlike openMenu, this places the stored stack without a clone. Slots past the
            // inventory are skipped and kept by saveEditorContents.
            if (entry.getKey() >= 0 && entry.getKey() < inv.getSize()) {
                inv.setItem(entry.getKey(), entry.getValue().getItem());
            }
        }
        
        player.openInventory(inv);
        // The lowercase name recorded here is the key that saveEditorContents looks up.
        playersInEditor.put(player.getUniqueId(), menuName.toLowerCase());
        
        // These messages only tell the player what to do; saving happens when the close handling
        // calls saveEditorContents.
        player.sendMessage(MessageUtils.colorize("&a&lMenu Editor Opened!"));
        player.sendMessage(MessageUtils.colorize("&7• Drag and drop items to edit"));
        player.sendMessage(MessageUtils.colorize("&7• Close the inventory to save"));
    }
    
    /**
     * Check if player is in editor
     */
    public boolean isInEditor(Player player) {
        return playersInEditor.containsKey(player.getUniqueId());
    }
    
    /**
     * Get menu being edited
     */
    public String getEditingMenu(Player player) {
        return playersInEditor.get(player.getUniqueId());
    }
    
    /**
     * Save editor contents
     */
    public void saveEditorContents(Player player, Inventory inventory) {
        // Removing the entry first means a second call for the same player returns early, so each
        // opening saves only once.
        String menuName = playersInEditor.remove(player.getUniqueId());
        if (menuName == null) return;
        
        MenuData menu = menus.get(menuName);
        // If the menu was deleted while it was being edited, the edited contents are discarded.
        if (menu == null) return;
        
        // Save items (preserving actions from original)
        Map<Integer, MenuItem> oldItems = new HashMap<>(menu.getItems());
        menu.getItems().clear();
        
        // Every slot is read, so the menu ends up matching exactly what the player left in the
        // editor.
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            // Empty slots are dropped, so taking an item out in the editor also deletes its
            // actions.
            if (item != null && item.getType() != Material.AIR) {
                MenuItem menuItem;
                // Actions and the close flag belong to the slot, not to the stack: if a "[close]"
                // item is moved from slot 22 to 21, slot 22 is dropped and slot 21 becomes a new
                // item with no actions.
                if (oldItems.containsKey(slot)) {
                    menuItem = oldItems.get(slot);
                    menuItem.setItem(item);
                } else {
                    // New items start with no actions and a null close flag, so clicking them only
                    // closes the menu.
                    menuItem = new MenuItem(item);
                }
                menu.getItems().put(slot, menuItem);
            }
        }
        // Slots the editor could not show stay as they were
        oldItems.forEach((slot, menuItem) -> {
            // For example, if a 6-row menu is shrunk to 3 rows and then edited, its items in slots
            // 27 to 53 come back unchanged.
            if (slot < 0 || slot >= inventory.getSize()) menu.getItems().put(slot, menuItem);
        });
        
        saveMenus();
        player.sendMessage(MessageUtils.colorize("&aMenu '" + menuName + "' saved successfully!"));
    }
    
    // === MENU TRACKING ===
    
    /**
     * Check if player is in any menu
     */
    public boolean isInMenu(Player player) {
        // With a null player the method instead answers whether any player at all is in a tracked
        // menu.
        if (player == null) {
            return !playersInMenu.isEmpty();
        }
        return playersInMenu.containsKey(player.getUniqueId());
    }
    
    /**
     * Get the currently open menu for a player
     */
    public String getOpenMenu(Player player) {
        return playersInMenu.get(player.getUniqueId());
    }
    
    /**
     * Handle a click in a menu
     */
    public void handleClick(Player player, int slot) {
        // Only menus recorded by the chest open paths are handled; clicks in dedicated GUIs never
        // find an entry here.
        String menuName = playersInMenu.get(player.getUniqueId());
        if (menuName == null) return;
        
        MenuData menu = menus.get(menuName);
        if (menu == null) return;
        
        // Clicking a slot with no configured item does nothing and leaves the menu open.
        MenuItem menuItem = menu.getItems().get(slot);
        if (menuItem == null) return;
        
        // Execute actions
        for (String action : menuItem.getActions()) {
            // Actions run in list order; a [menu] action opens its target one tick later, after
            // the close below, so the new menu is not closed straight away.
            executeAction(player, action);
        }
        
        // Check if we should close after click
        if (!"false".equalsIgnoreCase(menuItem.getCloseAfterClick())) {
            // A [server] or [close] action has already closed the inventory before this runs.
            player.closeInventory();
        }
    }
    
    /**
     * Execute a menu action
     */
    public void executeAction(Player player, String action) {
        // Null and empty actions are ignored.
        if (action == null || action.isEmpty()) return;
        
        action = action.trim();
        // Placeholders are filled in across the whole string, so commands, messages, world names
        // and URLs can all use them.
        action = applyPlaceholders(action, player);
        
        plugin.debug("Executing action: " + action + " for " + player.getName());
        
        // [server] <server_name> - Connect to a proxy server
        if (action.startsWith("[server]")) {
            // 8 is the length of "[server]"; matching is by prefix and is case-sensitive, so
            // "[server]lobby" also works because of the trim.
            String serverName = action.substring(8).trim();
            plugin.debug("Server action detected: " + serverName);
            
            // Both checks are needed: the proxy flag and a proxy manager that exists.
            if (plugin.isProxyEnabled() && plugin.getProxyManager() != null) {
                plugin.debug("Proxy enabled, connecting " + player.getName() + " to " + serverName);
                player.closeInventory();
                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
                player.sendMessage(MessageUtils.colorize("&aConnecting to &e" + serverName + "&a..."));
                plugin.getProxyManager().connectToServer(player, serverName);
            } else {
                plugin.debug("Proxy not enabled, cannot connect to server");
                player.sendMessage(MessageUtils.colorize("&cProxy is not configured!"));
                player.sendMessage(MessageUtils.colorize("&7Tip: Enable proxy in config.yml or use [world] for same-server teleportation."));
            }
            return;
        }
        
        // [console] <command> - Execute as console
        if (action.startsWith("[console]")) {
            // 9 is the length of "[console]".
            String command = action.substring(9).trim();
            command = command.replace("%player%", player.getName());
            // The command runs as the console, with the console's permissions, not the player's.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            return;
        }
        
        // [player] <command> - Execute as player
        if (action.startsWith("[player]") || action.startsWith("[command]")) {
            // The cut is 8 characters for "[player]" and 9 for "[command]"; either way the command
            // runs with the player's own permissions.
            String command = action.startsWith("[player]") 
                ? action.substring(8).trim() 
                : action.substring(9).trim();
            player.performCommand(command);
            return;
        }
        
        // [world] <worldName>[,x,y,z[,yaw,pitch]] - Teleport to world
        if (action.startsWith("[world]")) {
            // 7 is the length of "[world]"; whatever remains is passed on as the world name plus
            // any coordinates.
            String worldName = action.substring(7).trim();
            teleportToWorld(player, worldName);
            return;
        }
        
        // [teleport] <x,y,z> or [teleport] <world,x,y,z> - Teleport to coordinates
        if (action.startsWith("[teleport]") || action.startsWith("[tp]")) {
            // The cut is 10 characters for "[teleport]" and 4 for "[tp]".
            String coords = action.startsWith("[teleport]") 
                ? action.substring(10).trim() 
                : action.substring(4).trim();
            teleportToCoordinates(player, coords);
            return;
        }
        
        // [warp] <warpName> - Teleport to warp
        if (action.startsWith("[warp]")) {
            // 6 is the length of "[warp]"; the name is lowercased later, in teleportToWarp.
            String warpName = action.substring(6).trim();
            teleportToWarp(player, warpName);
            return;
        }
        
        // [message] <text> - Send chat message
        if (action.startsWith("[message]") || action.startsWith("[msg]")) {
            // The cut is 9 characters for "[message]" and 5 for "[msg]".
            String message = action.startsWith("[message]") 
                ? action.substring(9).trim() 
                : action.substring(5).trim();
            player.sendMessage(MessageUtils.colorize(message));
            return;
        }
        
        // [broadcast] <text> - Broadcast to all players
        if (action.startsWith("[broadcast]")) {
            // 11 is the length of "[broadcast]"; the message goes to every online player.
            String message = action.substring(11).trim();
            Bukkit.broadcast(MessageUtils.colorize(message));
            return;
        }
        
        // [sound] <sound>[,volume,pitch] - Play sound
        if (action.startsWith("[sound]")) {
            // Any volume and pitch are parsed in playSound.
            String soundData = action.substring(7).trim();
            playSound(player, soundData);
            return;
        }
        
        // [menu] <menuName> - Open another menu
        if (action.startsWith("[menu]")) {
            String menuName = action.substring(6).trim();
            // The one-tick delay lets handleClick close the current inventory before the next menu
            // opens.
            Bukkit.getScheduler().runTaskLater(plugin, () -> openMenu(player, menuName), 1L);
            return;
        }
        
        // [close] - Close the menu
        if (action.equals("[close]")) {
            // This is an exact match, so "[close] now" is not treated as a close and ends up as an
            // unknown action.
            player.closeInventory();
            return;
        }
        
        // [url] <url> - Open URL link
        if (action.startsWith("[url]")) {
            // 5 is the length of "[url]"; the address is shown as plain text and then as a
            // clickable line.
            String url = action.substring(5).trim();
            player.sendMessage(MessageUtils.colorize("&7Link: &b&n" + url));
            
            // The click opens the URL in the client, and hovering shows the address.
            Component clickable = Component.text("Click here to open")
                .color(NamedTextColor.AQUA)
                .decorate(TextDecoration.UNDERLINED)
                .clickEvent(ClickEvent.openUrl(url))
                .hoverEvent(HoverEvent.showText(Component.text("Open " + url)));
            
            player.sendMessage(clickable);
            return;
        }
        
        // [spawn] - Teleport to spawn
        if (action.equals("[spawn]")) {
            // Read from the "spawn" path of the main config; a null result means no spawn has been
            // saved.
            Location spawn = plugin.getConfigManager().deserializeLocation(plugin.getConfigManager().getConfig(), "spawn");
            if (spawn != null) {
                player.teleport(spawn);
                player.sendMessage(MessageUtils.colorize("&aTeleported to spawn!"));
                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
            } else {
                player.sendMessage(MessageUtils.colorize("&cSpawn location not set! Use &f/setlobby &cto set it."));
            }
            return;
        }
        
        // [player-hider] - Toggle player visibility
        if (action.equals("[player-hider]")) {
            // Without a player hider manager the action does nothing and sends no message.
            if (plugin.getPlayerHiderManager() != null) {
                plugin.getPlayerHiderManager().toggleVisibility(player);
            }
            return;
        }
        
        // [gadget] <gadget> - Execute gadget
        if (action.startsWith("[gadget]")) {
            // 8 is the length of "[gadget]"; the name is matched in lowercase in executeGadget.
            String gadget = action.substring(8).trim();
            executeGadget(player, gadget);
            return;
        }
        
        // [effect] <effect>[,duration,amplifier] - Give potion effect
        if (action.startsWith("[effect]")) {
            // 8 is the length of "[effect]"; the parts are parsed in applyEffect.
            String effectData = action.substring(8).trim();
            applyEffect(player, effectData);
            return;
        }
        
        // [title] <title>|<subtitle>[|fadeIn|stay|fadeOut] - Show title
        if (action.startsWith("[title]")) {
            // 7 is the length of "[title]"; the parts are split on "|" in showTitle.
            String titleData = action.substring(7).trim();
            showTitle(player, titleData);
            return;
        }
        
        // [actionbar] <message> - Send action bar
        if (action.startsWith("[actionbar]")) {
            // 11 is the length of "[actionbar]".
            String message = action.substring(11).trim();
            player.sendActionBar(MessageUtils.colorize(message));
            return;
        }
        
        // [gamemode] <mode> or [gm] <mode> - Change gamemode
        if (action.startsWith("[gamemode]") || action.startsWith("[gm]")) {
            // The cut is 10 characters for "[gamemode]" and 4 for "[gm]".
            String gmData = action.startsWith("[gamemode]") 
                ? action.substring(10).trim() 
                : action.substring(4).trim();
            setGamemode(player, gmData);
            return;
        }
        
        // [fly] or [fly toggle] - Toggle fly
        if (action.equals("[fly]") || action.equals("[fly toggle]")) {
            // The action is gated on zennetix.fly, apart from any permission the menu itself
            // requires.
            if (player.hasPermission("zennetix.fly")) {
                boolean newState = !player.getAllowFlight();
                player.setAllowFlight(newState);
                // When flight is turned off the player is also taken out of flying, so they drop
                // instead of staying airborne.
                if (!newState) player.setFlying(false);
                player.sendMessage(MessageUtils.colorize(newState ? "&aFlight enabled!" : "&cFlight disabled!"));
            } else {
                player.sendMessage(MessageUtils.colorize("&cYou don't have permission to fly!"));
            }
            return;
        }
        
        // [heal] - Heal player
        if (action.equals("[heal]")) {
            // Health is raised to the player's maximum, and food and saturation both go to 20.
            player.setHealth(player.getMaxHealth());
            player.setFoodLevel(20);
            player.setSaturation(20f);
            player.sendMessage(MessageUtils.colorize("&aYou have been healed!"));
            return;
        }
        
        // [feed] - Feed player
        if (action.equals("[feed]")) {
            player.setFoodLevel(20);
            player.setSaturation(20f);
            player.sendMessage(MessageUtils.colorize("&aYou have been fed!"));
            return;
        }
        
        // [clear] - Clear inventory
        if (action.equals("[clear]")) {
            // Clears the player's whole inventory, with no confirmation step.
            player.getInventory().clear();
            player.sendMessage(MessageUtils.colorize("&aInventory cleared!"));
            return;
        }
        
        // Unknown actions are only logged through debug; the player sees nothing.
        plugin.debug("Unknown action: " + action);
    }
    
    /**
     * Teleport player to a world
     */
    private void teleportToWorld(Player player, String data) {
        // The first part is the world and the rest are optional numbers: "lobby,0.5,64,0.5,90,0"
        // gives x 0.5, y 64, z 0.5, yaw 90, pitch 0.
        String[] parts = data.split(",");
        String worldName = parts[0].trim();
        
        org.bukkit.World world = Bukkit.getWorld(worldName);
        if (world == null) {
            player.sendMessage(MessageUtils.colorize("&cWorld not found: &f" + worldName));
            // The message lists every loaded world so the config can be corrected.
            player.sendMessage(MessageUtils.colorize("&7Available worlds: &f" + getWorldList()));
            return;
        }
        
        Location destination;
        
        // Check if coordinates are provided
        if (parts.length >= 4) {
            try {
                double x = Double.parseDouble(parts[1].trim());
                double y = Double.parseDouble(parts[2].trim());
                double z = Double.parseDouble(parts[3].trim());
                
                // Optional yaw and pitch
                float yaw = parts.length >= 5 ? Float.parseFloat(parts[4].trim()) : player.getLocation().getYaw();
                // A missing yaw or pitch keeps the direction the player is facing now.
                float pitch = parts.length >= 6 ? Float.parseFloat(parts[5].trim()) : player.getLocation().getPitch();
                
                destination = new Location(world, x, y, z, yaw, pitch);
            } catch (NumberFormatException e) {
                player.sendMessage(MessageUtils.colorize("&cInvalid coordinates! Format: worldName,x,y,z[,yaw,pitch]"));
                return;
            }
        } else {
            // No coordinates, use world spawn
            destination = world.getSpawnLocation();
        }
        
        // Play teleport sound and particle
        player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
        // These effects play at the departure point; the teleport below then moves the player.
        player.spawnParticle(Particle.PORTAL, player.getLocation().add(0, 1, 0), 50, 0.5, 1, 0.5, 0.1);
        
        // Teleport player
        player.teleport(destination);
        
        // Send message and effects at destination
        player.sendMessage(MessageUtils.colorize("&aTeleported to &f" + worldName + "&a!"));
        // A second sound at a higher pitch, 1.2, and the same particles play again at the arrival
        // point.
        player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.2f);
        player.spawnParticle(Particle.PORTAL, player.getLocation().add(0, 1, 0), 50, 0.5, 1, 0.5, 0.1);
    }
    
    /**
     * Teleport player to custom coordinates in current or specified world
     */
    private void teleportToCoordinates(Player player, String data) {
        // Three parts mean x,y,z in the current world, as in "10,64,-5"; four or more mean
        // world,x,y,z, as in "world,10,64,-5,180", which also sets yaw 180.
        String[] parts = data.split(",");
        
        try {
            org.bukkit.World world;
            double x, y, z;
            float yaw = player.getLocation().getYaw();
            float pitch = player.getLocation().getPitch();
            
            if (parts.length >= 4) {
                // Format: worldName,x,y,z[,yaw,pitch]
                world = Bukkit.getWorld(parts[0].trim());
                if (world == null) {
                    player.sendMessage(MessageUtils.colorize("&cWorld not found: &f" + parts[0]));
                    return;
                }
                x = Double.parseDouble(parts[1].trim());
                y = Double.parseDouble(parts[2].trim());
                z = Double.parseDouble(parts[3].trim());
                // Yaw and pitch start out as the player's current view and are only replaced when
                // the extra parts are given.
                if (parts.length >= 5) yaw = Float.parseFloat(parts[4].trim());
                if (parts.length >= 6) pitch = Float.parseFloat(parts[5].trim());
            } else if (parts.length >= 3) {
                // Format: x,y,z (current world)
                world = player.getWorld();
                x = Double.parseDouble(parts[0].trim());
                y = Double.parseDouble(parts[1].trim());
                z = Double.parseDouble(parts[2].trim());
            } else {
                // One or two parts, or an empty string, only produce this message.
                player.sendMessage(MessageUtils.colorize("&cInvalid format! Use: x,y,z or world,x,y,z"));
                return;
            }
            
            Location destination = new Location(world, x, y, z, yaw, pitch);
            
            // Play teleport effects
            player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
            player.teleport(destination);
            
            // The coordinates are shown to one decimal place, so 10 shows as "10.0".
            player.sendMessage(MessageUtils.colorize("&aTeleported to &f" + String.format("%.1f, %.1f, %.1f", x, y, z) + "&a!"));
            player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.2f);
            
        } catch (NumberFormatException e) {
            // A bad number in any position stops the teleport before any sound plays.
            player.sendMessage(MessageUtils.colorize("&cInvalid coordinates!"));
        }
    }
    
    /**
     * Teleport player to a saved warp
     */
    private void teleportToWarp(Player player, String warpName) {
        // Warps are read from "warps.<lowercased name>" in the main config, so "[warp] Shop" looks
        // up warps.shop.
        Location warp = plugin.getConfigManager().deserializeLocation(
            plugin.getConfigManager().getConfig(), 
            "warps." + warpName.toLowerCase()
        );
        
        if (warp == null) {
            player.sendMessage(MessageUtils.colorize("&cWarp not found: &f" + warpName));
            return;
        }
        
        // Play teleport effects
        player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
        player.teleport(warp);
        player.sendMessage(MessageUtils.colorize("&aTeleported to warp &f" + warpName + "&a!"));
        player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.2f);
    }
    
    /**
     * Get list of available worlds
     */
    private String getWorldList() {
        // Builds a comma-separated list of the loaded world names for the world-not-found message.
        StringBuilder sb = new StringBuilder();
        for (org.bukkit.World world : Bukkit.getWorlds()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(world.getName());
        }
        return sb.toString();
    }
    
    /**
     * Play sound with optional volume and pitch
     */
    private void playSound(Player player, String soundData) {
        // "ENTITY_PLAYER_LEVELUP,0.5,2" plays at volume 0.5 and pitch 2; volume and pitch default
        // to 1.0.
        String[] parts = soundData.split(",");
        String soundName = parts[0].trim();
        try {
            float volume = parts.length > 1 ? Float.parseFloat(parts[1].trim()) : 1.0f;
            float pitch = parts.length > 2 ? Float.parseFloat(parts[2].trim()) : 1.0f;
            Sound sound = Sound.valueOf(soundName.toUpperCase());
            player.playSound(player.getLocation(), sound, volume, pitch);
        } catch (IllegalArgumentException ignored) {
            plugin.debug("Invalid sound: " + soundName);
        }
    }
    
    /**
     * Apply potion effect
     */
    private void applyEffect(Player player, String effectData) {
        // The duration is given in seconds and turned into ticks: "speed,5,1" gives 100 ticks at
        // amplifier 1, and with no duration it is 200 ticks, or 10 seconds.
        String[] parts = effectData.split(",");
        String effectName = parts[0].trim().toUpperCase();
        try {
            int duration = parts.length > 1 ? Integer.parseInt(parts[1].trim()) * 20 : 200; // seconds to ticks
            int amplifier = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0;
            // getByName returns null for an unknown name, and then no effect is applied.
            org.bukkit.potion.PotionEffectType type = org.bukkit.potion.PotionEffectType.getByName(effectName);
            if (type != null) {
                player.addPotionEffect(new org.bukkit.potion.PotionEffect(type, duration, amplifier, true, true));
            }
        } catch (Exception ignored) {
            plugin.debug("Invalid effect: " + effectName);
        }
    }
    
    /**
     * Show title to player
     */
    private void showTitle(Player player, String titleData) {
        // The split is on "|", escaped because split takes a regex; "Hi|There" gives a title and
        // subtitle with the default timings.
        String[] parts = titleData.split("\\|");
        String title = parts[0].trim();
        String subtitle = parts.length > 1 ? parts[1].trim() : "";
        
        // The timings are in ticks and are turned into milliseconds at 50 each: the defaults of
        // 10, 70 and 20 give 500, 3500 and 1000 ms. A non-numeric timing throws
        // NumberFormatException, which is not caught in this method or in executeAction.
        int fadeIn = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 10;
        int stay = parts.length > 3 ? Integer.parseInt(parts[3].trim()) : 70;
        int fadeOut = parts.length > 4 ? Integer.parseInt(parts[4].trim()) : 20;
        
        player.showTitle(net.kyori.adventure.title.Title.title(
            MessageUtils.colorize(title),
            MessageUtils.colorize(subtitle),
            net.kyori.adventure.title.Title.Times.times(
                java.time.Duration.ofMillis(fadeIn * 50),
                java.time.Duration.ofMillis(stay * 50),
                java.time.Duration.ofMillis(fadeOut * 50)
            )
        ));
    }
    
    /**
     * Set player gamemode
     */
    private void setGamemode(Player player, String gmData) {
        try {
            GameMode gm;
            // A mode is accepted by number, full name or short form, matched in lowercase: "1",
            // "creative" and "c" all mean creative, and "sp" means spectator.
            switch (gmData.toLowerCase()) {
                case "0", "survival", "s" -> gm = GameMode.SURVIVAL;
                case "1", "creative", "c" -> gm = GameMode.CREATIVE;
                case "2", "adventure", "a" -> gm = GameMode.ADVENTURE;
                case "3", "spectator", "sp" -> gm = GameMode.SPECTATOR;
                default -> {
                    player.sendMessage(MessageUtils.colorize("&cInvalid gamemode: " + gmData));
                    return;
                }
            }
            player.setGameMode(gm);
            // The confirmation uses the enum name in lowercase, for example "creative".
            player.sendMessage(MessageUtils.colorize("&aGamemode set to &f" + gm.name().toLowerCase() + "&a!"));
        } catch (Exception e) {
            plugin.debug("Invalid gamemode: " + gmData);
        }
    }
    
    /**
     * Execute a gadget
     */
    private void executeGadget(Player player, String gadget) {
        // The name is matched in lowercase; anything not listed only produces a message.
        switch (gadget.toLowerCase()) {
            case "firework":
                FireworkEffect effect = FireworkEffect.builder()
                    .withColor(Color.RED, Color.ORANGE, Color.YELLOW)
                    .withFade(Color.WHITE)
                    .with(FireworkEffect.Type.BALL_LARGE)
                    .trail(true)
                    .flicker(true)
                    .build();
                
                // The firework spawns at the player's feet with power 1.
                Firework firework = player.getWorld().spawn(player.getLocation(), Firework.class);
                FireworkMeta meta = firework.getFireworkMeta();
                meta.addEffect(effect);
                meta.setPower(1);
                firework.setFireworkMeta(meta);
                
                player.sendMessage(MessageUtils.colorize("&c&lFirework launched!"));
                break;
                
            case "jump_boost":
                // 200 ticks is 10 seconds, and amplifier 2 is level III.
                player.addPotionEffect(new org.bukkit.potion.PotionEffect(
                    org.bukkit.potion.PotionEffectType.JUMP_BOOST, 200, 2, true, true));
                player.sendMessage(MessageUtils.colorize("&a&lJump boost activated for 10 seconds!"));
                break;
                
            case "smoke_bomb":
                // The location is taken once, so the smoke stays where the bomb was used even if
                // the player moves.
                Location loc = player.getLocation();
                for (int i = 0; i < 20; i++) {
                    int tick = i;
                    // Twenty bursts, one every 2 ticks from tick 0 to tick 38, make about 2
                    // seconds of smoke; the copy into tick gives the lambda a value it can
                    // capture.
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        player.getWorld().spawnParticle(Particle.CAMPFIRE_COSY_SMOKE, loc.clone().add(0, 1, 0), 20, 1.5, 0.5, 1.5, 0.01);
                        player.getWorld().spawnParticle(Particle.SMOKE, loc.clone().add(0, 1, 0), 30, 2, 1, 2, 0.05);
                    }, tick * 2L);
                }
                player.sendMessage(MessageUtils.colorize("&8&lSmoke bomb deployed!"));
                break;
                
            case "rainbow_trail":
                if (!player.hasPermission("zennetix.gadget.rainbowtrail")) {
                    player.sendMessage(MessageUtils.colorize("&cYou need VIP to use this gadget!"));
                    return;
                }
                // Start rainbow trail (handled by a separate task)
                final int[] ticks = {0};
                // The task runs every tick, with a one-element array as its counter because the
                // lambda cannot change a local variable; it cancels itself when the player logs
                // off or after 600 ticks.
                Bukkit.getScheduler().runTaskTimer(plugin, task -> {
                    if (!player.isOnline() || ticks[0] >= 600) { // 30 seconds
                        task.cancel();
                        return;
                    }
                    // The hue goes through a full cycle every 360 ticks: tick 90 gives 0.25 and
                    // tick 180 gives 0.5.
                    float hue = (ticks[0] % 360) / 360.0f;
                    java.awt.Color awtColor = java.awt.Color.getHSBColor(hue, 1.0f, 1.0f);
                    // AWT converts the hue to RGB, which is then copied into a Bukkit Color for
                    // the dust particles.
                    Color color = Color.fromRGB(awtColor.getRed(), awtColor.getGreen(), awtColor.getBlue());
                    player.getWorld().spawnParticle(Particle.DUST, player.getLocation().add(0, 0.1, 0), 
                        5, 0.2, 0.1, 0.2, new Particle.DustOptions(color, 1.0f));
                    ticks[0]++;
                }, 0L, 1L);
                player.sendMessage(MessageUtils.colorize("&6&lRainbow trail activated for 30 seconds!"));
                break;
                
            case "tnt_jump":
                player.getWorld().spawnParticle(Particle.EXPLOSION, player.getLocation(), 1);
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 1.2f);
                // The player is launched straight up at 2.5, and resetting the fall distance
                // starts the fall measured from the launch point.
                player.setVelocity(new Vector(0, 2.5, 0));
                player.setFallDistance(0);
                player.sendMessage(MessageUtils.colorize("&4&lTNT Jump!"));
                break;
                
            case "speed_boost":
                // 300 ticks is 15 seconds, at amplifier 2.
                player.addPotionEffect(new org.bukkit.potion.PotionEffect(
                    org.bukkit.potion.PotionEffectType.SPEED, 300, 2, true, true));
                player.sendMessage(MessageUtils.colorize("&f&lSpeed boost activated for 15 seconds!"));
                break;
                
            default:
                player.sendMessage(MessageUtils.colorize("&cUnknown gadget: " + gadget));
        }
    }
    
    /**
     * Remove player from menu tracking
     */
    public void removeFromMenu(Player player) {
        // Only the chest-menu record is cleared; an editor entry stays until saveEditorContents or
        // closeAllMenus.
        playersInMenu.remove(player.getUniqueId());
    }
    
    /**
     * Close all open menus
     */
    public void closeAllMenus() {
        // Only players in tracked chest menus have their inventories closed; editor players are
        // just dropped from tracking, so a later saveEditorContents call for them returns without
        // saving.
        for (UUID uuid : playersInMenu.keySet()) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                player.closeInventory();
            }
        }
        playersInMenu.clear();
        playersInEditor.clear();
    }
    
    /**
     * Reload menus
     */
    public void reload() {
        // Only the table is rebuilt; the tracking maps are left alone, so a player whose menu
        // disappears simply gets no response when they click.
        loadMenus();
    }

    /**
     * Set action for a menu item
     * @param menuName The name of the menu
     * @param slot The slot of the item
     * @param action The action command to set
     */
    public void setItemAction(String menuName, int slot, String action) {
        // When the menu or slot does not exist, the call returns without saving anything.
        MenuData menu = menus.get(menuName.toLowerCase());
        if (menu == null) {
            return;
        }

        MenuItem item = menu.getItems().get(slot);
        if (item == null) {
            return;
        }

        // Clear existing actions and set new one
        item.getActions().clear();
        // All existing actions are replaced by this single one, and the file is written at once.
        item.addAction(action);

        // Save menus
        saveMenus();
    }
}
