/*
 * Builds and runs a chest-style gadget menu for one player, and carries out the gadget effects
 * chosen from it. Gadgets come from the "gadgets.items" config section or a built-in set of
 * defaults. Navigation items come from slots 36 to 44 of the gadgets menu in menus.yml, or from a
 * fixed bottom-row layout when none are set. open() creates and fills the inventory, shows it and
 * registers this instance with the click listener, which passes clicks to handleClick; that routes
 * navigation first, then checks permission and cooldown, runs the gadget by its type and records a
 * cooldown. Static maps, shared by every menu instance, hold per-player cooldown end times,
 * running scheduler tasks, and armor saved while armor gadgets run; clearActiveTasks and cleanup
 * cancel those tasks and put the armor back.
 */
package com.zennetix.gui;

import com.zennetix.ZenneTix;
import com.zennetix.utils.ItemBuilder;
import com.zennetix.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Bat;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * GUI for lobby gadgets.
 * Navigation items are loaded from menus.yml
 */
public class GadgetMenuGUI {

    private final ZenneTix plugin;
    private final Player viewer;
    private Inventory inventory;
    /**
     * Keyed by inventory slot, so two gadgets given the same slot leave only the one stored last.
     */
    private final Map<Integer, GadgetEntry> gadgets = new HashMap<>();
    /**
     * Keyed by slot; when this map is non-empty it replaces the whole default navigation layout,
     * both in drawing and in click handling.
     */
    private final Map<Integer, NavigationItem> navigationItems = new HashMap<>();
    
    // Track cooldowns per player per gadget
    private static final Map<UUID, Map<String, Long>> playerCooldowns = new ConcurrentHashMap<>();
    
    // Track active effects/tasks for cleanup
    private static final Map<UUID, Set<BukkitTask>> activeTasks = new ConcurrentHashMap<>();

    // The real armor of players under rainbow armor or invisibility, and how many of the two are
    // running, so the last to end, clearing effects or leaving puts it back
    private static final Map<UUID, ItemStack[]> savedArmor = new ConcurrentHashMap<>();
    /**
     * Example: rainbow armor then invisibility bring the count to 2; the first to end lowers it to
     * 1 and restores nothing, and the second brings it to 0 and puts the saved armor back.
     */
    private static final Map<UUID, Integer> armorHolds = new ConcurrentHashMap<>();
    
    // Navigation item holder from menus.yml
    public static class NavigationItem {
        /**
         * One of the nine slots read from menus.yml, 36 to 44.
         */
        public int slot;
        public Material material;
        public String name;
        public List<String> lore = new ArrayList<>();
        public boolean glow;
        /**
         * Bracketed commands such as "[close]" or "[menu] name", run in list order by
         * handleNavigationClick; an unrecognised entry does nothing.
         */
        public List<String> actions = new ArrayList<>();
    }
    
    /**
     * One gadget as shown and run by the menu; config-loaded entries and the built-in defaults
     * both use this shape.
     */
    public static class GadgetEntry {
        public String id;
        public String name;
        public Material material;
        public int slot;
        /**
         * Matched case-insensitively in executeGadget; a type with no case there only sends a
         * generic activation message.
         */
        public String type;
        /**
         * In seconds; setCooldown turns it into an end time in milliseconds.
         */
        public int cooldown;
        /**
         * Null means every player may use the gadget; otherwise the viewer must hold this
         * permission to click it.
         */
        public String permission;
        public List<String> lore = new ArrayList<>();
        /**
         * The optional "data" subsection read by the EFFECT, MESSAGE, SOUND and COMMAND types;
         * null for the built-in defaults, which makes those types use their fallbacks or do
         * nothing extra.
         */
        public ConfigurationSection data;
    }

    /**
     * Gadgets and navigation items are read from config each time an instance is built, so every
     * new menu reflects the current config rather than a cached copy.
     */
    public GadgetMenuGUI(ZenneTix plugin, Player viewer) {
        this.plugin = plugin;
        this.viewer = viewer;
        loadGadgets();
        loadNavigationFromMenusYml();
    }

    /**
     * Allow external code to set the inventory
     */
    public void setInventory(Inventory inventory) {
        // handleClick and populateInventory do nothing while this is null, so a menu that was
        // never opened or given an inventory ignores clicks.
        this.inventory = inventory;
    }

    /**
     * Get the inventory
     */
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Load navigation items from menus.yml
     */
    private void loadNavigationFromMenusYml() {
        navigationItems.clear();
        
        FileConfiguration menusConfig = plugin.getConfigManager().getMenus();
        // Returning leaves the navigation map empty, which selects the default bottom-row layout.
        if (menusConfig == null) return;
        
        ConfigurationSection gadgetsMenu = menusConfig.getConfigurationSection("menus.gadgets.items");
        if (gadgetsMenu == null) return;
        
        // Only these keys are read; in the default five-row menu they are the whole last row,
        // since (5 - 1) * 9 = 36.
        int[] navSlots = {36, 37, 38, 39, 40, 41, 42, 43, 44};
        
        for (int slot : navSlots) {
            String slotKey = String.valueOf(slot);
            ConfigurationSection itemSection = gadgetsMenu.getConfigurationSection(slotKey);
            
            if (itemSection != null) {
                NavigationItem navItem = new NavigationItem();
                navItem.slot = slot;
                
                String materialName = itemSection.getString("material", "STONE");
                try {
                    // Upper-casing lets "arrow" or "Arrow" in the file resolve; a name with no
                    // matching Material falls back to stone rather than failing the load.
                    navItem.material = Material.valueOf(materialName.toUpperCase());
                } catch (IllegalArgumentException e) {
                    navItem.material = Material.STONE;
                }
                
                navItem.name = itemSection.getString("name", "&fItem");
                navItem.lore = itemSection.getStringList("lore");
                navItem.glow = itemSection.getBoolean("glow", false);
                // getStringList gives an empty list when the key is missing, which
                // handleNavigationClick treats as a no-op item.
                navItem.actions = itemSection.getStringList("actions");
                
                navigationItems.put(slot, navItem);
            }
        }
        
        plugin.debug("Loaded " + navigationItems.size() + " navigation items from menus.yml");
    }

    private void loadGadgets() {
        gadgets.clear();
        
        // A missing section means nothing is configured, so the built-in defaults are used
        // instead.
        ConfigurationSection section = plugin.getConfigManager().getSection("gadgets.items");
        
        if (section == null) {
            createDefaults();
            return;
        }
        
        for (String key : section.getKeys(false)) {
            ConfigurationSection gadgetSection = section.getConfigurationSection(key);
            // Plain values under gadgets.items that are not sections are skipped.
            if (gadgetSection == null) continue;
            
            GadgetEntry entry = new GadgetEntry();
            entry.id = key;
            entry.name = gadgetSection.getString("name", "&f" + key);
            // Without a slot key the gadget takes the count of entries stored so far; for example
            // the third gadget, after two stored at other slots, goes to slot 2, and if that slot
            // is taken it replaces the entry there.
            entry.slot = gadgetSection.getInt("slot", gadgets.size());
            entry.type = gadgetSection.getString("type", "MESSAGE");
            // Five seconds when the config names no cooldown.
            entry.cooldown = gadgetSection.getInt("cooldown", 5);
            entry.permission = gadgetSection.getString("permission");
            
            String materialName = gadgetSection.getString("material", "NETHER_STAR");
            try {
                entry.material = Material.valueOf(materialName.toUpperCase());
            } catch (IllegalArgumentException e) {
                entry.material = Material.NETHER_STAR;
            }
            
            entry.lore = gadgetSection.getStringList("lore");
            // Null when the gadget has no data subsection; the executors check for that.
            entry.data = gadgetSection.getConfigurationSection("data");
            
            gadgets.put(entry.slot, entry);
        }
        
        // Reached when the section exists but held no usable subsections, so the menu never opens
        // empty.
        if (gadgets.isEmpty()) {
            createDefaults();
        }
    }

    /**
     * Lays out three rows of seven gadgets at slots 10 to 16, 19 to 25 and 28 to 34, all inside a
     * five-row menu and clear of its last row at 36. Each has no data section, and the lore states
     * fixed durations rather than the %cooldown% placeholder.
     */
    private void createDefaults() {
        addGadget(10, "firework", "&c&lFirework Launcher", Material.FIREWORK_ROCKET, "FIREWORK", 10, null,
            "&7Launch a colorful firework!", "", "&7Cooldown: &f10 seconds", "", "&eClick to use!");
            
        addGadget(11, "jump_boost", "&a&lJump Boost", Material.RABBIT_FOOT, "EFFECT", 30, null,
            "&7Get a temporary jump boost!", "", "&7Duration: &f10 seconds", "&7Cooldown: &f30 seconds", "", "&eClick to use!");
            
        addGadget(12, "smoke_bomb", "&8&lSmoke Bomb", Material.GUNPOWDER, "PARTICLES", 15, null,
            "&7Create a cloud of smoke!", "", "&7Cooldown: &f15 seconds", "", "&eClick to use!");
            
        addGadget(13, "rainbow_trail", "&6&lRainbow Trail", Material.BLAZE_POWDER, "TRAIL", 60, "zennetix.gadget.rainbowtrail",
            "&7Leave a rainbow trail!", "", "&7Duration: &f30 seconds", "&7Cooldown: &f60 seconds", "", "&cRequires VIP!", "", "&eClick to use!");
            
        addGadget(14, "tnt_jump", "&4&lTNT Jump", Material.TNT, "LAUNCH", 5, null,
            "&7Explode into the air!", "", "&7Cooldown: &f5 seconds", "", "&eClick to use!");
            
        addGadget(15, "freeze_ray", "&b&lFreeze Ray", Material.PACKED_ICE, "FREEZE", 20, "zennetix.gadget.freezeray",
            "&7Freeze yourself in place!", "", "&7Duration: &f5 seconds", "&7Cooldown: &f20 seconds", "", "&cRequires VIP!", "", "&eClick to use!");
            
        addGadget(16, "speed_boost", "&f&lSpeed Boost", Material.FEATHER, "SPEED", 30, null,
            "&7Get a temporary speed boost!", "", "&7Duration: &f15 seconds", "&7Cooldown: &f30 seconds", "", "&eClick to use!");
            
        // Particle Row
        addGadget(19, "enchant_particles", "&5&lEnchant Particles", Material.ENCHANTED_BOOK, "ENCHANT_PARTICLES", 40, null,
            "&7Surround yourself with", "&7enchantment particles!", "", "&7Duration: &f20 seconds", "&7Cooldown: &f40 seconds", "", "&eClick to use!");
            
        addGadget(20, "heart_particles", "&c&lHeart Particles", Material.RED_DYE, "HEART_PARTICLES", 40, null,
            "&7Spread love around you!", "", "&7Duration: &f20 seconds", "&7Cooldown: &f40 seconds", "", "&eClick to use!");
            
        addGadget(21, "flame_trail", "&e&lFlame Trail", Material.FIRE_CHARGE, "FLAME_TRAIL", 40, "zennetix.gadget.flametrail",
            "&7Leave flames behind you!", "", "&7Duration: &f20 seconds", "&7Cooldown: &f40 seconds", "", "&cRequires VIP!", "", "&eClick to use!");
            
        addGadget(22, "snow_trail", "&b&lSnow Trail", Material.SNOWBALL, "SNOW_TRAIL", 40, null,
            "&7Leave snow behind you!", "", "&7Duration: &f20 seconds", "&7Cooldown: &f40 seconds", "", "&eClick to use!");
            
        addGadget(23, "portal_particles", "&5&lPortal Particles", Material.ENDER_EYE, "PORTAL_PARTICLES", 40, null,
            "&7Surround yourself with", "&7portal particles!", "", "&7Duration: &f20 seconds", "&7Cooldown: &f40 seconds", "", "&eClick to use!");
            
        addGadget(24, "villager_particles", "&a&lVillager Particles", Material.EMERALD, "VILLAGER_PARTICLES", 40, null,
            "&7Happy villager particles!", "", "&7Duration: &f20 seconds", "&7Cooldown: &f40 seconds", "", "&eClick to use!");
            
        addGadget(25, "note_particles", "&d&lNote Particles", Material.NOTE_BLOCK, "NOTE_PARTICLES", 40, null,
            "&7Musical note particles!", "", "&7Duration: &f20 seconds", "&7Cooldown: &f40 seconds", "", "&eClick to use!");
            
        // Special Gadgets
        addGadget(28, "lightning_strike", "&e&lLightning Strike", Material.TRIDENT, "LIGHTNING", 45, "zennetix.gadget.lightning",
            "&7Strike lightning at your location!", "", "&7Cooldown: &f45 seconds", "", "&cRequires VIP!", "", "&eClick to use!");
            
        addGadget(29, "bat_swarm", "&8&lBat Swarm", Material.BAT_SPAWN_EGG, "BATS", 60, null,
            "&7Summon a swarm of bats!", "", "&7Duration: &f10 seconds", "&7Cooldown: &f60 seconds", "", "&eClick to use!");
            
        addGadget(30, "rainbow_armor", "&d&lRainbow Armor", Material.LEATHER_CHESTPLATE, "RAINBOW_ARMOR", 120, "zennetix.gadget.rainbowarmor",
            "&7Your armor changes colors!", "", "&7Duration: &f60 seconds", "&7Cooldown: &f120 seconds", "", "&cRequires VIP+!", "", "&eClick to use!");
            
        addGadget(31, "music_box", "&e&lMusic Box", Material.JUKEBOX, "MUSIC", 30, null,
            "&7Play a random tune!", "", "&7Cooldown: &f30 seconds", "", "&eClick to use!");
            
        addGadget(32, "water_jet", "&9&lWater Jet", Material.WATER_BUCKET, "WATER_JET", 25, null,
            "&7Launch yourself with water!", "", "&7Cooldown: &f25 seconds", "", "&eClick to use!");
            
        addGadget(33, "invisibility", "&7&lInvisibility", Material.GLASS, "INVISIBILITY", 60, "zennetix.gadget.invisibility",
            "&7Become invisible!", "", "&7Duration: &f15 seconds", "&7Cooldown: &f60 seconds", "", "&cRequires VIP!", "", "&eClick to use!");
            
        addGadget(34, "mob_disguise", "&2&lMob Morph", Material.ZOMBIE_HEAD, "MOB_MORPH", 90, "zennetix.gadget.morph",
            "&7Transform into a random mob!", "", "&7Duration: &f30 seconds", "&7Cooldown: &f90 seconds", "", "&cRequires VIP+!", "", "&eClick to use!");
    }

    /**
     * Stores one entry by slot, replacing any gadget already there; Arrays.asList gives a
     * fixed-size list backed by the varargs array, which is only read afterwards.
     */
    private void addGadget(int slot, String id, String name, Material material, String type, int cooldown, String permission, String... lore) {
        GadgetEntry entry = new GadgetEntry();
        entry.id = id;
        entry.name = name;
        entry.slot = slot;
        entry.material = material;
        entry.type = type;
        entry.cooldown = cooldown;
        entry.permission = permission;
        entry.lore = Arrays.asList(lore);
        gadgets.put(slot, entry);
    }

    /**
     * Also used by refresh and clear effects, so each call builds a fresh inventory with current
     * cooldowns and permission state rather than editing the old one.
     */
    public void open() {
        // Bedrock players see MenuManager-generated forms unless the gadgets form is disabled
        if (plugin.getMenuManager().usesForm(viewer, "gadgets")) {
            plugin.getMenuManager().openMenu(viewer, "gadgets");
            return;
        }
        
        String title = plugin.getConfigManager().getString("gadgets.title", "&d&lGadgets");
        // rows * 9 is the inventory size; Bukkit accepts only multiples of 9 up to 54, so rows
        // must be 1 to 6.
        int rows = plugin.getConfigManager().getInt("gadgets.rows", 5);
        
        // Null holder: the inventory belongs to no block or entity, and clicks reach this class
        // only through the listener registration below.
        inventory = Bukkit.createInventory(null, rows * 9, MessageUtils.colorize(title));
        
        populateInventory();
        
        viewer.openInventory(inventory);
        if (plugin.getMenuClickListener() != null) {
            // Registered after the inventory opens: opening closes the old view, and that close
            // drops the registration, which refresh and clear effects would otherwise lose.
            plugin.getMenuClickListener().registerGadgetGui(viewer, this);
        }
        viewer.playSound(viewer.getLocation(), Sound.BLOCK_CHEST_OPEN, 1.0f, 1.2f);
    }

    /**
     * Order matters: gadgets go in first, navigation items then overwrite any gadget on the same
     * slot, and filler goes last because it only fills slots still null.
     */
    private void populateInventory() {
        if (inventory == null) return;
        
        for (Map.Entry<Integer, GadgetEntry> entry : gadgets.entrySet()) {
            int slot = entry.getKey();
            // Gadgets whose slot lies past a menu with fewer rows are left out rather than placed.
            if (slot < inventory.getSize()) {
                GadgetEntry gadget = entry.getValue();
                ItemStack item = createGadgetItem(gadget);
                inventory.setItem(slot, item);
            }
        }
        
        addNavigationItems();
        fillEmptySlots();
    }
    
    /**
     * Add navigation items from menus.yml or defaults
     */
    private void addNavigationItems() {
        // For a 45-slot menu, rows = 5 and lastRow = 36, so the default items land on 36, 37, 39,
        // 40, 41 and 44; handleClick computes the same positions.
        int rows = inventory.getSize() / 9;
        int lastRow = (rows - 1) * 9;
        
        if (!navigationItems.isEmpty()) {
            // Use items from menus.yml
            for (NavigationItem navItem : navigationItems.values()) {
                // A configured slot beyond the inventory size is not drawn, though it stays in the
                // map.
                if (navItem.slot < inventory.getSize()) {
                    ItemBuilder builder = new ItemBuilder(navItem.material)
                            .name(navItem.name)
                            .lore(navItem.lore);
                    
                    if (navItem.glow) {
                        builder.glow(true);
                    }
                    
                    inventory.setItem(navItem.slot, builder.build());
                }
            }
            plugin.debug("Used navigation items from menus.yml");
        } else {
            // Fallback to defaults
            plugin.debug("Using default navigation items (menus.yml not configured)");
            
            // Back button
            inventory.setItem(lastRow,
                new ItemBuilder(Material.ARROW)
                    .name("&e« Back to Main Menu")
                    .lore("&7Return to the main menu")
                    .build()
            );
            
            // Info
            inventory.setItem(lastRow + 1,
                new ItemBuilder(Material.BOOK)
                    .name("&b&lGadget Info")
                    .lore(
                        "&7Fun effects and abilities!",
                        "",
                        "&7Use gadgets in the lobby!",
                        "",
                        "&7Some require VIP rank."
                    )
                    .build()
            );
            
            // Clear active effects button
            inventory.setItem(lastRow + 3,
                new ItemBuilder(Material.MILK_BUCKET)
                    .name("&c&lClear Effects")
                    .lore("&7Clear all active gadget effects", "", "&eClick to clear!")
                    .build()
            );
            
            // Close button
            inventory.setItem(lastRow + 4,
                new ItemBuilder(Material.BARRIER)
                    .name("&c&lClose")
                    .lore("&7Click to close")
                    .build()
            );
            
            // Refresh button
            inventory.setItem(lastRow + 5,
                new ItemBuilder(Material.SUNFLOWER)
                    .name("&a&lRefresh")
                    .lore("&7Refresh cooldown timers", "", "&eClick to refresh!")
                    .build()
            );
            
            // Help
            inventory.setItem(lastRow + 8,
                new ItemBuilder(Material.KNOWLEDGE_BOOK)
                    .name("&a&lHelp")
                    .lore(
                        "&7&lHow to use gadgets:",
                        "",
                        "&7Click on a gadget to use it.",
                        "&7Some gadgets have cooldowns.",
                        "",
                        "&7&lVIP Gadgets:",
                        "&7Some gadgets require VIP.",
                        "&7Get VIP at: &bstore.yourserver.com"
                    )
                    .build()
            );
        }
    }

    /**
     * Builds the item a gadget shows for this viewer right now: %cooldown% in any lore line
     * becomes the remaining time or "Ready!", then lock and cooldown lines are appended, and the
     * item glows only when it can be used.
     */
    private ItemStack createGadgetItem(GadgetEntry gadget) {
        ItemBuilder builder = new ItemBuilder(gadget.material)
            .name(gadget.name);
        
        List<String> processedLore = new ArrayList<>();
        
        for (String line : gadget.lore) {
            // Read again for every lore line, so lines built a moment apart can differ slightly as
            // the clock runs.
            long remaining = getRemainingCooldown(viewer, gadget.id);
            if (remaining > 0) {
                line = line.replace("%cooldown%", formatTime(remaining));
            } else {
                line = line.replace("%cooldown%", "&aReady!");
            }
            processedLore.add(line);
        }
        
        // A null permission counts as granted, matching the check in handleClick.
        boolean hasPermission = gadget.permission == null || viewer.hasPermission(gadget.permission);
        
        if (!hasPermission) {
            processedLore.add("");
            processedLore.add("&c&lLOCKED - Missing permission!");
        }

        // Example: a 30-second gadget used 12 seconds ago has about 18000 ms left, adding "On
        // Cooldown: 18s" and leaving the item without glow.
        long remaining = getRemainingCooldown(viewer, gadget.id);
        if (remaining > 0) {
            processedLore.add("");
            processedLore.add("&c&lOn Cooldown: &f" + formatTime(remaining));
        }
        
        builder.lore(processedLore);
        if (hasPermission && remaining <= 0) {
            builder.glow(true);
        }
        
        return builder.build();
    }

    /**
     * Runs after gadgets and navigation are placed; every slot still null gets the same nameless
     * gray pane, so empty cells never show as gaps.
     */
    private void fillEmptySlots() {
        if (inventory == null) return;
        ItemStack filler = new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name(" ").build();
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) == null) {
                inventory.setItem(i, filler);
            }
        }
    }

    /**
     * Called by the click listener with the raw slot number; navigation items win over gadgets,
     * then the default layout slots, then the gadget on that slot, which must pass permission and
     * cooldown checks before it runs.
     */
    public void handleClick(int slot) {
        if (inventory == null) {
            plugin.debug("GadgetMenuGUI.handleClick() called with null inventory for " + viewer.getName());
            return;
        }
        // A slot past the menu is the player's own inventory
        if (slot < 0 || slot >= inventory.getSize()) return;
        
        // Same derivation as addNavigationItems, so default click positions line up with where the
        // default items were drawn.
        int rows = inventory.getSize() / 9;
        int lastRow = (rows - 1) * 9;
        
        // Check navigation items first
        NavigationItem navItem = navigationItems.get(slot);
        // Configured navigation items take priority.
        if (navItem != null) {
            handleNavigationClick(navItem);
            return;
        }
        
        // These are the default layout positions: back at lastRow, info at +1, clear effects at
        // +3, close at +4, refresh at +5 and help at +8. Like their items, they are there only
        // when menus.yml sets no navigation items. They are checked before gadgets, so a gadget
        // placed on any of these slots is never run from a click then.
        boolean defaultNav = navigationItems.isEmpty();
        // The main menu opens one tick later, after the current click handling has finished and
        // this inventory has closed.
        if (defaultNav && slot == lastRow) {
            viewer.closeInventory();
            Bukkit.getScheduler().runTaskLater(plugin, () -> plugin.getMenuManager().openMenu(viewer, "main-menu"), 1L);
            return;
        }
        
        if (defaultNav && slot == lastRow + 1) {
            viewer.playSound(viewer.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);
            return;
        }
        
        if (defaultNav && slot == lastRow + 3) {
            // Clearing does not touch cooldowns; the menu is reopened so it redraws with the
            // current state.
            clearActiveEffects(viewer);
            viewer.sendMessage(MessageUtils.colorize("&aCleared all active gadget effects!"));
            viewer.playSound(viewer.getLocation(), Sound.ENTITY_PLAYER_SPLASH, 1.0f, 1.0f);
            open();
            return;
        }
        
        if (defaultNav && slot == lastRow + 4) {
            viewer.closeInventory();
            return;
        }
        
        if (defaultNav && slot == lastRow + 5) {
            // Reopening rebuilds every gadget item, which is how the lore cooldown times get
            // updated.
            open();
            viewer.playSound(viewer.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 2.0f);
            return;
        }
        
        // The help item only shows text; clicking it is swallowed so a gadget configured on that
        // slot cannot run.
        if (defaultNav && slot == lastRow + 8) {
            return;
        }

        GadgetEntry gadget = gadgets.get(slot);
        // Filler panes and empty slots have no gadget entry, so they end here.
        if (gadget == null) return;
        
        if (gadget.permission != null && !viewer.hasPermission(gadget.permission)) {
            viewer.sendMessage(MessageUtils.colorize("&cYou don't have permission to use this gadget!"));
            viewer.playSound(viewer.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            return;
        }

        long remaining = getRemainingCooldown(viewer, gadget.id);
        if (remaining > 0) {
            viewer.sendMessage(MessageUtils.colorize("&cThis gadget is on cooldown for &f" + formatTime(remaining) + "&c!"));
            viewer.playSound(viewer.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
            return;
        }
        
        // The menu closes before the gadget runs; the cooldown is recorded only after
        // executeGadget returns, so if it throws no cooldown is stored.
        viewer.closeInventory();
        executeGadget(gadget);
        setCooldown(viewer, gadget.id, gadget.cooldown);
    }
    
    /**
     * Handle clicks on navigation items from menus.yml
     */
    private void handleNavigationClick(NavigationItem navItem) {
        // Each action string is trimmed and matched by prefix, and all actions of the item run in
        // list order; for example "[sound] UI_BUTTON_CLICK" then "[close]" plays the sound and
        // then closes the menu. Actions after "[close]" still run.
        if (navItem.actions == null || navItem.actions.isEmpty()) return;
        
        for (String action : navItem.actions) {
            action = action.trim();
            
            if (action.equals("[close]")) {
                viewer.closeInventory();
            }
            else if (action.startsWith("[menu]")) {
                // 6 is the length of "[menu]"; the rest, trimmed, is the menu name, opened one
                // tick after closing as with the default back button.
                String menuName = action.substring(6).trim();
                viewer.closeInventory();
                Bukkit.getScheduler().runTaskLater(plugin, 
                    () -> plugin.getMenuManager().openMenu(viewer, menuName), 1L);
            }
            else if (action.startsWith("[sound]")) {
                // 7 is the length of "[sound]"; a name that is not a Sound constant is ignored
                // without any message.
                String soundName = action.substring(7).trim();
                try {
                    Sound sound = Sound.valueOf(soundName.toUpperCase());
                    viewer.playSound(viewer.getLocation(), sound, 1.0f, 1.0f);
                } catch (IllegalArgumentException ignored) {}
            }
            else if (action.startsWith("[message]")) {
                // 9 is the length of "[message]"; the remainder is colour-coded and sent as is.
                String message = action.substring(9).trim();
                viewer.sendMessage(MessageUtils.colorize(message));
            }
            else if (action.startsWith("[gadget]")) {
                // 8 is the length of "[gadget]"; the id is matched case-insensitively against
                // loaded gadgets, the first match is used, and no match does nothing.
                String gadgetId = action.substring(8).trim();
                // Find gadget by ID and trigger it
                for (GadgetEntry gadget : gadgets.values()) {
                    if (gadget.id.equalsIgnoreCase(gadgetId)) {
                        // The same permission and cooldown rules as a click on the gadget itself
                        if (gadget.permission != null && !viewer.hasPermission(gadget.permission)) {
                            viewer.sendMessage(MessageUtils.colorize("&cYou don't have permission to use this gadget!"));
                            break;
                        }
                        long remaining = getRemainingCooldown(viewer, gadget.id);
                        if (remaining > 0) {
                            viewer.sendMessage(MessageUtils.colorize("&cThis gadget is on cooldown for &f" + formatTime(remaining) + "&c!"));
                            break;
                        }
                        viewer.closeInventory();
                        executeGadget(gadget);
                        setCooldown(viewer, gadget.id, gadget.cooldown);
                        break;
                    }
                }
            }
            else if (action.equals("[cosmetics]")) {
                viewer.sendMessage(MessageUtils.colorize("&eCosmetics coming soon!"));
                viewer.playSound(viewer.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);
            }
            else if (action.equals("[clear-effects]")) {
                clearActiveEffects(viewer);
                viewer.sendMessage(MessageUtils.colorize("&aCleared all active gadget effects!"));
                viewer.playSound(viewer.getLocation(), Sound.ENTITY_PLAYER_SPLASH, 1.0f, 1.0f);
                // Reopens the menu after clearing, as the default clear button does.
                open();
            }
            else if (action.equals("[refresh]")) {
                open();
                viewer.playSound(viewer.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 2.0f);
            }
        }
    }
    
    /**
     * Clear all active gadget effects for a player
     */
    private void clearActiveEffects(Player player) {
        // Cancel all active tasks, which also puts gadget armor back
        clearActiveTasks(player.getUniqueId());
        
        // Remove potion effects added by gadgets
        player.removePotionEffect(PotionEffectType.JUMP_BOOST);
        // These types are removed whatever gave them, so the same effect from a potion or another
        // plugin is removed too.
        player.removePotionEffect(PotionEffectType.SPEED);
        player.removePotionEffect(PotionEffectType.SLOWNESS);
        player.removePotionEffect(PotionEffectType.INVISIBILITY);
        player.removePotionEffect(PotionEffectType.GLOWING);
    }

    // =========================================================================
    // GADGET EXECUTION
    // =========================================================================
    
    private void executeGadget(GadgetEntry gadget) {
        // Every gadget type, including the default branch, first confirms use with this message
        // and sound.
        viewer.sendMessage(MessageUtils.colorize("&aUsed gadget: " + gadget.name));
        viewer.playSound(viewer.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
        
        // Upper-casing lets config types like "firework" match; the switch covers both the
        // built-in types and the config-driven MESSAGE, SOUND and COMMAND.
        switch (gadget.type.toUpperCase()) {
            case "FIREWORK" -> executeFirework();
            case "EFFECT" -> executeEffect(gadget);
            case "PARTICLES" -> executeSmokeBomb();
            case "TRAIL" -> executeRainbowTrail();
            case "LAUNCH" -> executeTntJump();
            case "FREEZE" -> executeFreeze();
            case "SPEED" -> executeSpeedBoost();
            // 400 runs at one per tick is 400 ticks, 20 seconds, matching the default lore; the
            // last argument is particles spawned per run.
            case "ENCHANT_PARTICLES" -> executeParticleTrail(Particle.ENCHANT, 400, 10);
            case "HEART_PARTICLES" -> executeParticleTrail(Particle.HEART, 400, 3);
            case "FLAME_TRAIL" -> executeParticleTrail(Particle.FLAME, 400, 5);
            case "SNOW_TRAIL" -> executeParticleTrail(Particle.SNOWFLAKE, 400, 8);
            case "PORTAL_PARTICLES" -> executeParticleTrail(Particle.PORTAL, 400, 15);
            case "VILLAGER_PARTICLES" -> executeParticleTrail(Particle.HAPPY_VILLAGER, 400, 5);
            case "NOTE_PARTICLES" -> executeParticleTrail(Particle.NOTE, 400, 3);
            case "LIGHTNING" -> executeLightning();
            case "BATS" -> executeBatSwarm();
            case "RAINBOW_ARMOR" -> executeRainbowArmor();
            case "MUSIC" -> executeMusicBox();
            case "WATER_JET" -> executeWaterJet();
            case "INVISIBILITY" -> executeInvisibility();
            case "MOB_MORPH" -> executeMobMorph();
            case "MESSAGE" -> executeMessage(gadget);
            case "SOUND" -> executeSound(gadget);
            case "COMMAND" -> executeCommand(gadget);
            default -> viewer.sendMessage(MessageUtils.colorize("&7Gadget activated!"));
        }
    }
    
    /**
     * Spawns a firework at the player's feet with random colours, fade, shape, trail and flicker;
     * the two main colours can be the same, since each is drawn independently.
     */
    private void executeFirework() {
        Firework firework = viewer.getWorld().spawn(viewer.getLocation(), Firework.class);
        FireworkMeta meta = firework.getFireworkMeta();
        
        Color[] colors = {Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.BLUE, Color.PURPLE, Color.FUCHSIA, Color.AQUA};
        Random random = new Random();
        
        FireworkEffect effect = FireworkEffect.builder()
            .withColor(colors[random.nextInt(colors.length)], colors[random.nextInt(colors.length)])
            .withFade(colors[random.nextInt(colors.length)])
            .with(FireworkEffect.Type.values()[random.nextInt(FireworkEffect.Type.values().length)])
            .trail(random.nextBoolean())
            .flicker(random.nextBoolean())
            .build();
        
        meta.addEffect(effect);
        // Power 1 sets a short flight before it bursts.
        meta.setPower(1);
        firework.setFireworkMeta(meta);
    }
    
    /**
     * Without a data section this gives Jump Boost for 200 ticks (10 seconds) at amplifier 2,
     * which is level III; with one, each missing key falls back to those same values.
     */
    private void executeEffect(GadgetEntry gadget) {
        PotionEffectType effectType = PotionEffectType.JUMP_BOOST;
        int duration = 200;
        int amplifier = 2;
        
        if (gadget.data != null) {
            String effectName = gadget.data.getString("effect", "JUMP_BOOST");
            effectType = parsePotionEffectType(effectName);
            
            duration = gadget.data.getInt("duration", 200);
            amplifier = gadget.data.getInt("amplifier", 2);
        }
        
        // The two true flags make the effect ambient and keep its particles visible.
        viewer.addPotionEffect(new PotionEffect(effectType, duration, amplifier, true, true));
    }
    
    /**
     * Turns a config effect name into a PotionEffectType, trying the registry first and then a
     * static field of the same name; any name that neither resolves falls back to Jump Boost.
     */
    private PotionEffectType parsePotionEffectType(String name) {
        if (name == null || name.isEmpty()) {
            return PotionEffectType.JUMP_BOOST;
        }
        
        // Normalize the name to uppercase
        String upperName = name.toUpperCase();
        
        // Handle older naming conventions and variations
        upperName = switch (upperName) {
            // Older effect names are mapped to their current ones first, so "SLOW" becomes
            // "SLOWNESS" and then resolves as minecraft:slowness.
            case "JUMP" -> "JUMP_BOOST";
            case "SLOW" -> "SLOWNESS";
            case "FAST_DIGGING" -> "HASTE";
            case "SLOW_DIGGING" -> "MINING_FATIGUE";
            case "INCREASE_DAMAGE" -> "STRENGTH";
            case "HEAL" -> "INSTANT_HEALTH";
            case "HARM" -> "INSTANT_DAMAGE";
            case "CONFUSION" -> "NAUSEA";
            case "DAMAGE_RESISTANCE" -> "RESISTANCE";
            default -> upperName;
        };
        
        // Try using NamespacedKey to get the effect
        try {
            // Registry keys are lowercase, hence the conversion; a name with characters not
            // allowed in a key makes this throw, and the catch moves on to the field lookup.
            NamespacedKey key = NamespacedKey.minecraft(upperName.toLowerCase());
            PotionEffectType type = Registry.POTION_EFFECT_TYPE.get(key);
            if (type != null) {
                return type;
            }
        } catch (Exception ignored) {}
        
        // Fallback to reflection-based approach
        try {
            // Reads a public static field of that exact upper-case name; a missing field or any
            // other failure returns Jump Boost.
            return (PotionEffectType) PotionEffectType.class.getField(upperName).get(null);
        } catch (Exception ex) {
            return PotionEffectType.JUMP_BOOST;
        }
    }
    
    /**
     * The location is captured once, so the smoke stays where the gadget was used even if the
     * player walks away.
     */
    private void executeSmokeBomb() {
        Location loc = viewer.getLocation();
        World world = viewer.getWorld();
        
        // Play explosion sound
        world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 0.5f, 2.0f);
        
        // Create smoke cloud: 20 bursts, 2 ticks apart
        for (int i = 0; i < 20; i++) {
            // Bursts run at ticks 0, 2, 4 up to 38, so the cloud lasts about two seconds; these
            // tasks are not tracked, so clearing effects does not stop them.
            final int tick = i;
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (!viewer.isOnline()) return;
                
                // Spawn smoke particles
                world.spawnParticle(Particle.CAMPFIRE_COSY_SMOKE, loc.clone().add(0, 1, 0), 20, 1.5, 0.5, 1.5, 0.01);
                world.spawnParticle(Particle.SMOKE, loc.clone().add(0, 1, 0), 30, 2, 1, 2, 0.05);
            }, tick * 2L);
        }
    }
    
    /**
     * Spawns coloured dust at the player's feet every tick for 600 ticks, tracked in activeTasks
     * so clearing effects or leaving cancels it.
     */
    private void executeRainbowTrail() {
        // Duration: 600 ticks = 30 seconds
        int duration = 600;
        UUID playerUuid = viewer.getUniqueId();
        
        BukkitTask task = new BukkitRunnable() {
            int ticks = 0;
            
            @Override
            public void run() {
                // The player is looked up by UUID each run instead of holding the viewer, so a
                // logout ends the trail on the next tick.
                Player player = Bukkit.getPlayer(playerUuid);
                if (player == null || !player.isOnline() || ticks >= duration) {
                    cancel();
                    // The task removes itself from the tracking set when it ends normally, so
                    // clearActiveTasks will not see a finished trail.
                    removeActiveTask(playerUuid, this.getTaskId());
                    if (player != null && player.isOnline()) {
                        player.sendMessage(MessageUtils.colorize("&7Rainbow trail ended."));
                    }
                    return;
                }
                
                // Cycle through rainbow colors
                float hue = (ticks % 360) / 360.0f;
                java.awt.Color awtColor = java.awt.Color.getHSBColor(hue, 1.0f, 1.0f);
                Color color = Color.fromRGB(awtColor.getRed(), awtColor.getGreen(), awtColor.getBlue());
                
                // Spawn colored dust particles at player's feet
                player.getWorld().spawnParticle(
                    Particle.DUST,
                    player.getLocation().add(0, 0.1, 0),
                    5, 0.2, 0.1, 0.2,
                    new Particle.DustOptions(color, 1.0f)
                );
                
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
        
        addActiveTask(playerUuid, task);
    }
    
    /**
     * Plays an explosion look and sound without a real explosion, then sets a straight upward
     * velocity of 2.5.
     */
    private void executeTntJump() {
        // Spawn explosion effect
        viewer.getWorld().spawnParticle(Particle.EXPLOSION, viewer.getLocation(), 3);
        viewer.getWorld().playSound(viewer.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 1.2f);
        
        // Launch player upward
        viewer.setVelocity(new Vector(0, 2.5, 0));
        
        // Prevent fall damage
        viewer.setFallDistance(-100);
    }
    
    private void executeFreeze() {
        // Duration: 100 ticks = 5 seconds
        int duration = 100;
        UUID playerUuid = viewer.getUniqueId();
        
        // Hidden particles and no ambient flag; both effects last the same 100 ticks and run on
        // their own even when the particle task below is cancelled.
        viewer.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, duration, 255, false, false));
        viewer.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, duration, 128, false, false)); // Prevent jumping
        
        BukkitTask task = new BukkitRunnable() {
            int ticks = 0;
            
            @Override
            public void run() {
                Player player = Bukkit.getPlayer(playerUuid);
                if (player == null || !player.isOnline() || ticks >= duration) {
                    cancel();
                    removeActiveTask(playerUuid, this.getTaskId());
                    return;
                }
                
                // Ice particles
                player.getWorld().spawnParticle(Particle.SNOWFLAKE, player.getLocation().add(0, 1, 0), 10, 0.5, 0.5, 0.5, 0.05);
                
                // Adding 5 per run at a 5-tick period keeps ticks equal to elapsed time, so the
                // task stops after 20 runs, at 100 ticks.
                ticks += 5; // Check every 5 ticks
            }
        }.runTaskTimer(plugin, 0L, 5L);
        
        addActiveTask(playerUuid, task);
    }
    
    private void executeSpeedBoost() {
        // Duration: 300 ticks = 15 seconds
        int duration = 300;
        
        // 300 ticks is 15 seconds and amplifier 2 is Speed III, matching the default lore
        // duration.
        viewer.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, duration, 2, true, true));
        
        // Trail particles
        viewer.getWorld().spawnParticle(Particle.CLOUD, viewer.getLocation(), 20, 0.5, 0.5, 0.5, 0.1);
    }
    
    /**
     * duration counts runs of a task that fires every tick, so it is in ticks; for example HEART
     * with count 3 spawns 3 hearts per tick, 1200 over 20 seconds.
     */
    private void executeParticleTrail(Particle particle, int duration, int count) {
        UUID playerUuid = viewer.getUniqueId();
        
        BukkitTask task = new BukkitRunnable() {
            int ticks = 0;
            
            @Override
            public void run() {
                Player player = Bukkit.getPlayer(playerUuid);
                if (player == null || !player.isOnline() || ticks >= duration) {
                    cancel();
                    removeActiveTask(playerUuid, this.getTaskId());
                    if (player != null && player.isOnline()) {
                        player.sendMessage(MessageUtils.colorize("&7Particle effect ended."));
                    }
                    return;
                }
                
                // Particles are centred one block above the feet, around the player's body.
                Location loc = player.getLocation().add(0, 1, 0);
                player.getWorld().spawnParticle(particle, loc, count, 0.5, 0.5, 0.5, 0.05);
                
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
        
        addActiveTask(playerUuid, task);
    }
    
    private void executeLightning() {
        Location loc = viewer.getLocation();
        // strikeLightningEffect shows the bolt and sound only, with no damage and no fire.
        viewer.getWorld().strikeLightningEffect(loc);
        viewer.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, loc, 50, 1, 2, 1, 0.1);
    }
    
    /**
     * Spawns ten bats around the player and removes them after 200 ticks; that removal task is not
     * tracked, so clearing effects leaves the bats until it runs.
     */
    private void executeBatSwarm() {
        Location loc = viewer.getLocation();
        Random random = new Random();
        
        List<Bat> bats = new ArrayList<>();
        
        for (int i = 0; i < 10; i++) {
            // Offsets: x and z from -2 to 2, y from 1 to 3 blocks above the player's position.
            Location spawnLoc = loc.clone().add(
                random.nextDouble() * 4 - 2,
                random.nextDouble() * 2 + 1,
                random.nextDouble() * 4 - 2
            );
            
            Bat bat = viewer.getWorld().spawn(spawnLoc, Bat.class);
            // Never saved with the chunk, so a stop before the task below leaves none behind
            bat.setPersistent(false);
            bat.setAwake(true);
            bats.add(bat);
        }
        
        // Play bat sounds
        viewer.getWorld().playSound(loc, Sound.ENTITY_BAT_AMBIENT, 1.0f, 1.0f);
        
        // Remove bats after 200 ticks (10 seconds)
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            for (Bat bat : bats) {
                // A bat already killed or unloaded fails isValid and is skipped.
                if (bat.isValid()) {
                    bat.getWorld().spawnParticle(Particle.POOF, bat.getLocation(), 5, 0.2, 0.2, 0.2, 0.02);
                    bat.remove();
                }
            }
        }, 200L);
    }
    
    /**
     * Replaces all four armor slots with freshly dyed leather every 2 ticks for 1200 ticks, then
     * returns the player's real armor through the shared hold count.
     */
    private void executeRainbowArmor() {
        // Store original armor
        holdArmor(viewer);
        
        // Duration: 1200 ticks = 60 seconds
        int duration = 1200;
        UUID playerUuid = viewer.getUniqueId();
        
        BukkitTask task = new BukkitRunnable() {
            int ticks = 0;
            
            @Override
            public void run() {
                Player player = Bukkit.getPlayer(playerUuid);
                // Ending normally calls restoreArmor with all=false, which gives the armor back
                // only if no other armor gadget is still running.
                if (player == null || !player.isOnline() || ticks >= duration) {
                    cancel();
                    removeActiveTask(playerUuid, this.getTaskId());
                    if (player != null && player.isOnline()) {
                        restoreArmor(player, false);
                        player.sendMessage(MessageUtils.colorize("&7Rainbow armor ended."));
                    }
                    return;
                }
                
                // Update armor color every 2 ticks
                float hue = (ticks % 360) / 360.0f;
                java.awt.Color awtColor = java.awt.Color.getHSBColor(hue, 1.0f, 1.0f);
                Color color = Color.fromRGB(awtColor.getRed(), awtColor.getGreen(), awtColor.getBlue());
                
                ItemStack helmet = createColoredArmor(Material.LEATHER_HELMET, color);
                ItemStack chestplate = createColoredArmor(Material.LEATHER_CHESTPLATE, color);
                ItemStack leggings = createColoredArmor(Material.LEATHER_LEGGINGS, color);
                ItemStack boots = createColoredArmor(Material.LEATHER_BOOTS, color);
                
                player.getInventory().setHelmet(helmet);
                player.getInventory().setChestplate(chestplate);
                player.getInventory().setLeggings(leggings);
                player.getInventory().setBoots(boots);
                
                // Keeps ticks equal to elapsed time, so 600 runs reach the 1200-tick limit.
                ticks += 2;
            }
        }.runTaskTimer(plugin, 0L, 2L);
        
        addActiveTask(playerUuid, task);
    }
    
    private ItemStack createColoredArmor(Material material, Color color) {
        ItemStack item = new ItemStack(material);
        // The cast relies on callers passing only leather armor materials; the null check covers
        // items that have no meta.
        LeatherArmorMeta meta = (LeatherArmorMeta) item.getItemMeta();
        if (meta != null) {
            meta.setColor(color);
            item.setItemMeta(meta);
        }
        return item;
    }
    
    /**
     * Plays 20 random note-block sounds at the spot where it was used, 3 ticks apart (the last at
     * tick 57), with pitch climbing from 0.5 to 0.5 + 19/20 * 1.5 = 1.925.
     */
    private void executeMusicBox() {
        Sound[] musicSounds = {
            Sound.BLOCK_NOTE_BLOCK_HARP,
            Sound.BLOCK_NOTE_BLOCK_BELL,
            Sound.BLOCK_NOTE_BLOCK_CHIME,
            Sound.BLOCK_NOTE_BLOCK_FLUTE,
            Sound.BLOCK_NOTE_BLOCK_GUITAR,
            Sound.BLOCK_NOTE_BLOCK_XYLOPHONE
        };
        
        Random random = new Random();
        Location loc = viewer.getLocation();
        
        // Play a sequence of notes
        for (int i = 0; i < 20; i++) {
            final int note = i;
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (!viewer.isOnline()) return;
                
                // The Random is shared by all twenty tasks, each drawing its instrument when it
                // runs.
                Sound sound = musicSounds[random.nextInt(musicSounds.length)];
                float pitch = 0.5f + (note / 20.0f) * 1.5f; // Increasing pitch
                
                viewer.getWorld().playSound(loc, sound, 1.0f, pitch);
                viewer.getWorld().spawnParticle(Particle.NOTE, loc.clone().add(0, 2, 0), 3, 0.5, 0.5, 0.5);
            }, note * 3L);
        }
    }
    
    /**
     * Pushes the player along the look direction and upward with a splash effect.
     */
    private void executeWaterJet() {
        Location loc = viewer.getLocation();
        
        // Water particles
        viewer.getWorld().spawnParticle(Particle.SPLASH, loc, 50, 0.5, 0.5, 0.5, 0.2);
        viewer.getWorld().spawnParticle(Particle.BUBBLE_COLUMN_UP, loc, 30, 0.3, 0.3, 0.3, 0.1);
        viewer.getWorld().playSound(loc, Sound.ENTITY_PLAYER_SPLASH_HIGH_SPEED, 1.0f, 1.0f);
        
        // Launch player forward and up
        Vector direction = viewer.getLocation().getDirection().normalize().multiply(0.5);
        direction.setY(1.5);
        viewer.setVelocity(direction);
        
        // Prevent fall damage
        viewer.setFallDistance(-100);
    }
    
    /**
     * Gives 300 ticks of hidden-particle Invisibility and empties the armor slots so worn armor
     * does not show, then restores the armor after the same 300 ticks.
     */
    private void executeInvisibility() {
        // Duration: 300 ticks = 15 seconds
        int duration = 300;
        UUID playerUuid = viewer.getUniqueId();
        
        viewer.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, duration, 0, false, false));
        
        // Hide armor temporarily
        holdArmor(viewer);
        // An empty 4-slot array clears the helmet, chestplate, leggings and boots. The saved armor
        // is put back when the 300 ticks end, or earlier when effects are cleared or the player
        // leaves.
        viewer.getInventory().setArmorContents(new ItemStack[4]);
        
        // Portal particles
        viewer.getWorld().spawnParticle(Particle.PORTAL, viewer.getLocation().add(0, 1, 0), 30, 0.5, 1, 0.5, 0.1);
        
        // The restore task is tracked, so clearing effects cancels it; clearActiveTasks then
        // restores the armor itself with all=true.
        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            Player player = Bukkit.getPlayer(playerUuid);
            if (player != null && player.isOnline()) {
                // Restore armor after effect ends
                restoreArmor(player, false);
                player.sendMessage(MessageUtils.colorize("&7Invisibility ended."));
            }
        }, duration);
        addActiveTask(playerUuid, task);
    }
    
    /**
     * Only a message, a sound, particles and Glowing; the player's appearance is not changed.
     */
    private void executeMobMorph() {
        // Cosmetic effect - shows a message, mob sounds and particles
        String[] mobMessages = {
            "&7You feel like a &aZombie&7... *groans*",
            "&7You feel like a &6Skeleton&7... *rattles*",
            "&7You feel like a &2Creeper&7... *hisses*",
            "&7You feel like a &5Enderman&7... *teleports*",
            "&7You feel like a &fGhost&7... *whooooo*"
        };
        
        Sound[] mobSounds = {
            Sound.ENTITY_ZOMBIE_AMBIENT,
            Sound.ENTITY_SKELETON_AMBIENT,
            Sound.ENTITY_CREEPER_PRIMED,
            Sound.ENTITY_ENDERMAN_TELEPORT,
            Sound.ENTITY_GHAST_AMBIENT
        };
        
        Random random = new Random();
        // One index picks both the message and the sound, so they match; the two arrays share
        // order and length 5. The Glowing added below lasts 600 ticks, the 30 seconds stated in
        // the default lore.
        int index = random.nextInt(mobMessages.length);
        
        viewer.sendMessage(MessageUtils.colorize(mobMessages[index]));
        viewer.getWorld().playSound(viewer.getLocation(), mobSounds[index], 1.0f, 1.0f);
        viewer.getWorld().spawnParticle(Particle.WITCH, viewer.getLocation().add(0, 1, 0), 30, 0.5, 1, 0.5, 0.1);
        
        // Add glow effect as if disguised
        viewer.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 600, 0, false, false));
    }
    
    /**
     * Without a data section nothing beyond the generic "Used gadget" line is sent.
     */
    private void executeMessage(GadgetEntry gadget) {
        if (gadget.data != null) {
            String message = gadget.data.getString("message", "&aGadget activated!");
            viewer.sendMessage(MessageUtils.colorize(message));
        }
    }
    
    /**
     * Volume and pitch default to 1.0; a name that is not a Sound constant is ignored without any
     * message.
     */
    private void executeSound(GadgetEntry gadget) {
        if (gadget.data != null) {
            String soundName = gadget.data.getString("sound", "ENTITY_PLAYER_LEVELUP");
            float volume = (float) gadget.data.getDouble("volume", 1.0);
            float pitch = (float) gadget.data.getDouble("pitch", 1.0);
            
            try {
                Sound sound = Sound.valueOf(soundName.toUpperCase());
                viewer.playSound(viewer.getLocation(), sound, volume, pitch);
            } catch (IllegalArgumentException ignored) {}
        }
    }
    
    /**
     * Runs a configured command with %player% replaced by the viewer's name; as-console defaults
     * to true, so the console sender runs it unless the config sets false.
     */
    private void executeCommand(GadgetEntry gadget) {
        if (gadget.data != null) {
            String command = gadget.data.getString("command", "");
            boolean asConsole = gadget.data.getBoolean("as-console", true);
            
            command = command.replace("%player%", viewer.getName());
            
            if (asConsole) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            } else {
                viewer.performCommand(command);
            }
        }
    }
    
    // =========================================================================
    // HELPER METHODS
    // =========================================================================
    
    private void addActiveTask(UUID uuid, BukkitTask task) {
        // The set is a concurrent key set made on first use; it holds every tracked task for the
        // player until removed or cleared.
        activeTasks.computeIfAbsent(uuid, k -> ConcurrentHashMap.newKeySet()).add(task);
    }
    
    private static void holdArmor(Player player) {
        // The first holder saves the armor; a second one started meanwhile must not save the
        // gadget's own armor in its place
        armorHolds.merge(player.getUniqueId(), 1, Integer::sum);
        // computeIfAbsent saves only when no armor is saved yet; clone() makes a new array but
        // shares the ItemStack objects in it.
        savedArmor.computeIfAbsent(player.getUniqueId(), k -> player.getInventory().getArmorContents().clone());
    }
    
    /**
     * With all=false this gives up one hold and restores only when it was the last; with all=true
     * it restores at once and resets the count. A call with no hold stores -1, then removes it at
     * once and finds no saved armor, so nothing changes.
     */
    private static void restoreArmor(Player player, boolean all) {
        UUID uuid = player.getUniqueId();
        if (!all && armorHolds.merge(uuid, -1, Integer::sum) > 0) return;
        armorHolds.remove(uuid);
        ItemStack[] armor = savedArmor.remove(uuid);
        if (armor != null) {
            player.getInventory().setArmorContents(armor);
        }
    }
    
    /**
     * Matches by task id, as a running BukkitRunnable knows only its own id; the possibly empty
     * set stays in the map.
     */
    private void removeActiveTask(UUID uuid, int taskId) {
        Set<BukkitTask> tasks = activeTasks.get(uuid);
        if (tasks != null) {
            tasks.removeIf(t -> t.getTaskId() == taskId);
        }
    }
    
    /**
     * Returns milliseconds left, or 0 when the player has never used the gadget or the end time
     * has passed; expired entries stay stored but read as 0.
     */
    private long getRemainingCooldown(Player player, String gadgetId) {
        Map<String, Long> cooldowns = playerCooldowns.get(player.getUniqueId());
        if (cooldowns == null) return 0;
        
        Long endTime = cooldowns.get(gadgetId);
        if (endTime == null) return 0;
        
        long remaining = endTime - System.currentTimeMillis();
        return remaining > 0 ? remaining : 0;
    }
    
    private void setCooldown(Player player, String gadgetId, int seconds) {
        // 1000L makes the product a long, avoiding int overflow on large second counts. A cooldown
        // of 0 stores the current time, so the gadget is ready again at once; each use overwrites
        // the earlier end time.
        playerCooldowns.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>())
            .put(gadgetId, System.currentTimeMillis() + (seconds * 1000L));
    }
    
    /**
     * Truncates to whole seconds: 59999 ms gives "59s", 125000 ms gives "2m 5s", and anything
     * under one second shows "0s".
     */
    private String formatTime(long millis) {
        long seconds = millis / 1000;
        if (seconds < 60) return seconds + "s";
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return minutes + "m " + seconds + "s";
    }
    
    // =========================================================================
    // PUBLIC UTILITY METHODS
    // =========================================================================
    
    public static void clearCooldowns(UUID uuid) {
        // Static, so it can run without a menu instance, for example when a player leaves.
        playerCooldowns.remove(uuid);
    }
    
    /**
     * Removes the player's whole task set, cancels each task not already cancelled, then forces
     * armor restoration with all=true, since cancelled armor tasks never reach their own restore
     * step.
     */
    public static void clearActiveTasks(UUID uuid) {
        Set<BukkitTask> tasks = activeTasks.remove(uuid);
        if (tasks != null) {
            for (BukkitTask task : tasks) {
                if (task != null && !task.isCancelled()) {
                    task.cancel();
                }
            }
        }
        // Cancelled armor gadgets put nothing back themselves
        Player player = Bukkit.getPlayer(uuid);
        // Armor can only be put back on a player the server still returns; otherwise the saved
        // armor stays in the map.
        if (player != null) {
            restoreArmor(player, true);
        }
    }
    
    /**
     * Drops cooldowns and then cancels tasks and restores armor, undoing everything this class
     * keeps for the player.
     */
    public static void cleanup(UUID uuid) {
        clearCooldowns(uuid);
        clearActiveTasks(uuid);
    }
}
