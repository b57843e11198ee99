/*
 * Shows one player a chest menu of proxy servers, with one item per configured server showing its
 * player count, status and a fill bar, and sends the player to the server they click. The
 * constructor reads the server list from config, or uses three built-in entries. open() asks the
 * proxy manager for fresh data, waits ten ticks, draws the items, filler and bottom-row buttons,
 * then shows the inventory and starts a repeating redraw. The click listener passes slots to
 * handleClick, which either runs a button or checks permission, online state and capacity before
 * connecting, and onClose stops the timer. The slot-keyed servers map is the shared state read by
 * drawing, clicking and the public lookups.
 */
package com.zennetix.gui;

import com.zennetix.ZenneTix;
import com.zennetix.managers.ProxyManager;
import com.zennetix.utils.ItemBuilder;
import com.zennetix.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/**
 * Server Selector GUI that shows available servers and lets players connect.
 * Features:
 * - Shows all configured servers with player counts
 * - Live updates at a configurable interval
 * - Data from proxy synchronization
 * - Click to connect to any server
 * - Shows online/offline status
 * - Displays player counts per server
 * - Custom icons for each server
 */
public class ServerSelectorGUI {
    
    private final ZenneTix plugin;
    private final Player viewer;
    /**
     * Null until open() creates it; the draw and click methods check for null and return early
     * while it is unset.
     */
    private Inventory inventory;
    /**
     * Repeating redraw timer; null when none is running, so stopRefreshTask can be called any
     * number of times.
     */
    private BukkitTask refreshTask;
    /**
     * Keyed by inventory slot, so two entries with the same slot cannot coexist: the later put
     * replaces the earlier entry.
     */
    private final Map<Integer, ServerEntry> servers = new HashMap<>();
    
    /**
     * Servers are read once here, so config edits only appear in a selector built after them.
     */
    public ServerSelectorGUI(ZenneTix plugin, Player viewer) {
        this.plugin = plugin;
        this.viewer = viewer;
        
        // Load servers from config
        loadServers();
    }
    
    /**
     * Load servers from config.
     */
    private void loadServers() {
        // Clearing first means a repeated load leaves nothing behind from an earlier one.
        servers.clear();
        
        ConfigurationSection section = 
            plugin.getConfigManager().getSection("server-selector.servers");
        
        // Only a missing section falls back to the built-in entries; a section that is present but
        // empty leaves the selector with no servers.
        if (section == null) {
            plugin.debug("No server-selector.servers section found, using defaults");
            createDefaults();
            return;
        }
        
        // getKeys(false) lists only the direct children, one per server entry.
        for (String key : section.getKeys(false)) {
            ConfigurationSection serverSection = 
                section.getConfigurationSection(key);
            
            // Keys that hold a plain value instead of a subsection are skipped.
            if (serverSection == null) continue;
            
            ServerEntry entry = new ServerEntry();
            entry.name = key;
            entry.displayName = serverSection.getString("display-name", "&f" + key);
            // The config key stands in for both the proxy target and the display name when server
            // or display-name is absent.
            entry.serverName = serverSection.getString("server", key);
            // Without a slot, the entry takes the current map size: after entries at slots 11 and
            // 13, the next unslotted entry lands at slot 2.
            entry.slot = serverSection.getInt("slot", servers.size());
            
            // Parse material
            String materialName = serverSection.getString("material", "GRASS_BLOCK");
            // An unknown material name falls back to STONE rather than stopping the load.
            try {
                entry.material = Material.valueOf(materialName.toUpperCase());
            } catch (IllegalArgumentException e) {
                entry.material = Material.STONE;
            }
            
            // Parse online/offline materials
            String onlineMat = serverSection.getString("material-online");
            String offlineMat = serverSection.getString("material-offline");
            
            // Bad or missing state materials stay null, and createServerItem then uses the base
            // material.
            if (onlineMat != null) {
                try {
                    entry.materialOnline = Material.valueOf(onlineMat.toUpperCase());
                } catch (IllegalArgumentException ignored) {}
            }
            
            if (offlineMat != null) {
                try {
                    entry.materialOffline = Material.valueOf(offlineMat.toUpperCase());
                } catch (IllegalArgumentException ignored) {}
            }
            
            // getStringList returns an empty list for a missing key, so the lore loop in
            // createServerItem always has a list to walk.
            entry.lore = serverSection.getStringList("lore");
            entry.permission = serverSection.getString("permission");
            entry.glowing = serverSection.getBoolean("glowing", false);
            // Used only until the proxy reports a positive max player count.
            entry.maxPlayers = serverSection.getInt("max-players", 100);
            
            servers.put(entry.slot, entry);
            plugin.debug("Loaded server: " + entry.name + " -> " + entry.serverName + " at slot " + entry.slot);
        }
        
        plugin.debug("Loaded " + servers.size() + " servers for selector");
    }
    
    /**
     * Create default server entries.
     */
    private void createDefaults() {
        // These entries sit on the middle row of a three-row menu. Pvp has no state materials, so
        // it always shows its sword. Skyblock keeps its sapling while online because only its
        // offline material is set.
        ServerEntry survival = new ServerEntry();
        survival.name = "survival";
        survival.displayName = "&a&lSurvival";
        survival.serverName = "survival";
        survival.slot = 11;
        survival.material = Material.GRASS_BLOCK;
        survival.materialOnline = Material.GRASS_BLOCK;
        survival.materialOffline = Material.DIRT;
        survival.maxPlayers = 100;
        survival.lore = Arrays.asList(
            "&7Classic survival gameplay",
            "",
            "&7Players: &a%players%&7/&a%max%",
            "&7Status: %status%",
            "%bar%",
            "",
            "&eClick to join!"
        );
        servers.put(11, survival);
        
        ServerEntry skyblock = new ServerEntry();
        skyblock.name = "skyblock";
        skyblock.displayName = "&b&lSkyblock";
        skyblock.serverName = "skyblock";
        skyblock.slot = 13;
        skyblock.material = Material.OAK_SAPLING;
        skyblock.materialOffline = Material.DEAD_BUSH;
        skyblock.maxPlayers = 100;
        skyblock.lore = Arrays.asList(
            "&7Island survival challenge",
            "",
            "&7Players: &a%players%&7/&a%max%",
            "&7Status: %status%",
            "%bar%",
            "",
            "&eClick to join!"
        );
        servers.put(13, skyblock);
        
        ServerEntry pvp = new ServerEntry();
        pvp.name = "pvp";
        pvp.displayName = "&c&lPvP Arena";
        pvp.serverName = "pvp";
        pvp.slot = 15;
        pvp.material = Material.DIAMOND_SWORD;
        pvp.maxPlayers = 100;
        pvp.lore = Arrays.asList(
            "&7Fight other players!",
            "",
            "&7Players: &a%players%&7/&a%max%",
            "&7Status: %status%",
            "%bar%",
            "",
            "&eClick to join!"
        );
        // Forced glow; the other defaults glow only while they are online and have players.
        pvp.glowing = true;
        servers.put(15, pvp);
        
        plugin.debug("Created default servers: survival(11), skyblock(13), pvp(15)");
    }
    
    /**
     * Open the server selector GUI.
     */
    public void open() {
        // Bedrock players get the form-based menu instead
        if (plugin.getMenuManager().usesForm(viewer, "server-selector")) {
            // Players the menu manager routes to a form get that form instead, and no inventory or
            // timer is created for them.
            plugin.debug("Bedrock player tried to open Java GUI - redirecting to form");
            plugin.getMenuManager().openMenu(viewer, "server-selector");
            return;
        }
        
        String title = plugin.getConfigManager().getString("server-selector.title", "&a&lServer Selector");
        int rows = plugin.getConfigManager().getInt("server-selector.rows", 3);
        
        // rows * 9 gives the slot count, so the default 3 rows make 27 slots numbered 0 to 26.
        inventory = Bukkit.createInventory(null, rows * 9, MessageUtils.colorize(title));
        
        // Request server info from proxy
        if (plugin.getProxyManager() != null) {
            // These requests go out before the ten-tick delay below, so the first draw comes after
            // any reply that arrives within that window.
            for (ServerEntry server : servers.values()) {
                plugin.getProxyManager().requestServerInfo(server.serverName);
            }
        }
        
        // Wait for data, then populate
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Order matters here. Server items go first, then filler fills the slots still empty,
            // then the buttons overwrite filler in the bottom row.
            updateServers();
            
            // Fill empty slots
            fillEmptySlots();
            
            // Add back button if needed
            addNavigationButtons();
            
            viewer.openInventory(inventory);
            
            // Play sound
            String soundName = plugin.getConfigManager().getString("server-selector.open-sound", "BLOCK_CHEST_OPEN");
            // An unknown sound name is ignored and the menu still opens.
            try {
                Sound sound = Sound.valueOf(soundName.toUpperCase());
                viewer.playSound(viewer.getLocation(), sound, 1.0f, 1.0f);
            } catch (IllegalArgumentException ignored) {}
            
            // Start refresh task
            startRefreshTask();
            
            // Register with click listener
            if (plugin.getMenuClickListener() != null) {
                // Hands this instance to the click listener for the viewer; this happens only
                // after the inventory is shown.
                plugin.getMenuClickListener().registerServerSelector(viewer, this);
            }
            
            plugin.debug("Opened ServerSelectorGUI for " + viewer.getName() + " with " + servers.size() + " servers");
        }, 10L);
    }
    
    /**
     * Start the live refresh task.
     */
    private void startRefreshTask() {
        // Cancels any earlier timer, so reopening never leaves two redraw loops running.
        stopRefreshTask();
        
        if (!plugin.getConfigManager().getBoolean("server-selector.live-update", true)) {
            return;
        }
        
        // Bukkit timers count in ticks, so the default 40 redraws about every two seconds at 20
        // ticks per second; the first run also waits one full interval.
        int updateInterval = plugin.getConfigManager().getInt("server-selector.update-interval", 40);
        
        refreshTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (inventory != null && viewer.isOnline()) {
                // Check if this is still the open inventory
                if (!viewer.getOpenInventory().getTopInventory().equals(inventory)) {
                    stopRefreshTask();
                    return;
                }
                updateServers();
            } else {
                // A player who has gone offline, or an unset inventory, also ends the timer.
                stopRefreshTask();
            }
        }, updateInterval, updateInterval);
    }
    
    /**
     * Stop the refresh task.
     */
    public void stopRefreshTask() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }
    
    /**
     * Update all server items with current data.
     */
    private void updateServers() {
        if (inventory == null) return;
        
        // Request fresh data
        if (plugin.getProxyManager() != null) {
            // Each pass requests data again, but the items below are built straight after the
            // requests go out, from whatever getServerInfo returns at that moment.
            for (ServerEntry server : servers.values()) {
                plugin.getProxyManager().requestServerInfo(server.serverName);
            }
        }
        
        // Update each server item
        for (Map.Entry<Integer, ServerEntry> entry : servers.entrySet()) {
            int slot = entry.getKey();
            ServerEntry server = entry.getValue();
            
            // Slots outside the inventory, such as slot 30 in a 27-slot menu, are skipped rather
            // than passed to setItem.
            if (slot < 0 || slot >= inventory.getSize()) continue;
            
            // Create the item
            ItemStack item = createServerItem(server);
            inventory.setItem(slot, item);
        }
    }
    
    /**
     * Create an item for a server.
     */
    private ItemStack createServerItem(ServerEntry server) {
        // Get real data from proxy
        int playerCount = 0;
        int maxPlayers = server.maxPlayers;
        // Starts as online, so a server with no info, or info that has never updated, shows as
        // online with zero players and the configured max.
        boolean online = true;
        
        if (plugin.getProxyManager() != null) {
            ProxyManager.ServerInfo info = plugin.getProxyManager().getServerInfo(server.serverName);
            if (info != null) {
                playerCount = info.getPlayerCount();
                // If lastUpdate > 0, we have data - use it
                // If stale or offline, mark as offline
                if (info.getLastUpdate() > 0) {
                    // Stale data counts as offline even when the last report said online.
                    online = info.isOnline() && !info.isStale();
                }
                // Use real max players if available
                if (info.getMaxPlayers() > 0) {
                    maxPlayers = info.getMaxPlayers();
                }
            }
        }
        
        // Select material based on online status
        Material material = server.material;
        // Each state material replaces the base one only for its own state; a null state material
        // keeps the base.
        if (online && server.materialOnline != null) {
            material = server.materialOnline;
        } else if (!online && server.materialOffline != null) {
            material = server.materialOffline;
        }
        
        ItemBuilder builder = new ItemBuilder(material)
            .name(server.displayName);
        
        // Glow if configured or if the server has players
        if (server.glowing || (online && playerCount > 0)) {
            builder.glow(true);
        }
        
        // Process lore
        List<String> processedLore = new ArrayList<>();
        // Every line is filled from the same counts and status computed above, so the lines agree
        // with each other.
        for (String line : server.lore) {
            line = processServerPlaceholders(line, server, playerCount, maxPlayers, online);
            processedLore.add(line);
        }
        
        // Add permission warning
        if (server.permission != null && !server.permission.isEmpty()) {
            // The lock notice only changes the item; handleClick checks the permission again when
            // the item is clicked.
            if (!viewer.hasPermission(server.permission)) {
                processedLore.add("");
                processedLore.add("&c&lLOCKED - No permission!");
            }
        }
        
        builder.lore(processedLore);
        return builder.build();
    }
    
    /**
     * Process placeholders for a server.
     */
    private String processServerPlaceholders(String text, ServerEntry server, 
            int playerCount, int maxPlayers, boolean online) {
        
        // Per-server placeholders
        text = text.replace("%players%", String.valueOf(playerCount));
        // %players% and %online% are aliases, as are %max% and %max_players%. None of these short
        // tokens occurs inside the longer per-server ones, so the order of replacement does not
        // matter.
        text = text.replace("%online%", String.valueOf(playerCount));
        text = text.replace("%max%", String.valueOf(maxPlayers));
        text = text.replace("%max_players%", String.valueOf(maxPlayers));
        
        // Server-specific placeholders (%server_survival_online%)
        text = text.replace("%server_" + server.name + "_online%", String.valueOf(playerCount));
        // These tokens use the entry's config key, not its proxy server name, for example
        // %server_survival_max%.
        text = text.replace("%server_" + server.name + "_max%", String.valueOf(maxPlayers));
        
        // Status
        String status = online ? "&aOnline" : "&cOffline";
        // Full takes over from Online once the count reaches the max, such as 100 of 100; an
        // offline server stays Offline whatever its count.
        if (online && playerCount >= maxPlayers) status = "&eFull";
        
        text = text.replace("%status%", status);
        text = text.replace("%server_" + server.name + "_status%", status);
        // The colour depends only on online state, so a full server still gets the green code.
        text = text.replace("%status_color%", online ? "&a" : "&c");
        
        // Progress bar
        int percentage = maxPlayers > 0 ? (playerCount * 100 / maxPlayers) : 0;
        // Integer division truncates: 37 players of 80 give 3700 / 80 = 46, and a max of zero
        // gives 0% instead of dividing by zero.
        text = text.replace("%percentage%", percentage + "%");
        
        String bar = createProgressBar(playerCount, maxPlayers);
        text = text.replace("%bar%", bar);
        text = text.replace("%progress_bar%", bar);
        
        // PlaceholderAPI
        if (plugin.hasPlaceholderAPI()) {
            // PlaceholderAPI runs last, after the built-in tokens are already replaced, and
            // resolves against the viewer.
            text = plugin.getPlaceholderAPIHook().setPlaceholders(viewer, text);
        }
        
        return text;
    }
    
    /**
     * Create a visual progress bar.
     */
    private String createProgressBar(int current, int max) {
        int barLength = 10;
        // Ten cells are filled in proportion, with truncation: 37 of 80 gives 370 / 80 = 4 solid
        // cells followed by six light ones.
        int filled = max > 0 ? (current * barLength / max) : 0;
        // Caps overfull servers: 120 of 100 gives 12, which is cut to 10, and then no grey code is
        // added because i never equals filled.
        filled = Math.min(filled, barLength);
        
        StringBuilder bar = new StringBuilder("&a");
        
        for (int i = 0; i < barLength; i++) {
            if (i < filled) {
                bar.append("█");
            } else {
                // The grey code is inserted once, at the first empty cell; with zero filled cells
                // it directly follows the opening green code.
                if (i == filled) bar.append("&7");
                bar.append("░");
            }
        }
        
        return bar.toString();
    }
    
    /**
     * True when the menu has at least two rows and no server sits in its last row. For 27 slots
     * that row is 18 to 26, so servers at 11, 13 and 15 leave it free. Server slots beyond the
     * inventory size are ignored. The inventory must be set before this is called.
     */
    private boolean hasNavigationButtons() {
        int lastRow = (inventory.getSize() / 9 - 1) * 9;
        return inventory.getSize() >= 18
            && servers.keySet().stream().noneMatch(s -> s >= lastRow && s < inventory.getSize());
    }
    
    /**
     * Add navigation buttons.
     */
    private void addNavigationButtons() {
        if (inventory == null) return;
        
        int rows = inventory.getSize() / 9;
        // Buttons go at the row's first, middle and last slots, which are 18, 22 and 26 for three
        // rows.
        int lastRow = (rows - 1) * 9;
        
        // Only add nav buttons if last row is empty
        if (hasNavigationButtons()) {
            // Back button
            inventory.setItem(lastRow, new ItemBuilder(Material.ARROW)
                .name("&e« Back")
                .lore("&7Return to main menu")
                .build());
            
            // Close button
            inventory.setItem(lastRow + 4, new ItemBuilder(Material.BARRIER)
                .name("&c&lClose")
                .lore("&7Click to close")
                .build());
            
            // Refresh button
            inventory.setItem(lastRow + 8, new ItemBuilder(Material.SUNFLOWER)
                .name("&a&lRefresh")
                .lore("&7Click to refresh server info")
                .build());
        }
    }
    
    /**
     * Fill empty slots with filler items.
     */
    private void fillEmptySlots() {
        if (inventory == null) return;
        
        // Filling is on unless fill-empty is set to false.
        if (!plugin.getConfigManager().getBoolean("server-selector.fill-empty", true)) {
            return;
        }
        
        String materialName = plugin.getConfigManager().getString(
            "server-selector.filler-material", "GRAY_STAINED_GLASS_PANE");
        
        Material material;
        try {
            material = Material.valueOf(materialName.toUpperCase());
        } catch (IllegalArgumentException e) {
            // An unknown filler name falls back to the grey pane.
            material = Material.GRAY_STAINED_GLASS_PANE;
        }
        
        // One filler stack with a blank name goes into every slot still empty after the server
        // items are placed.
        ItemStack filler = new ItemBuilder(material).name(" ").build();
        
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) == null) {
                inventory.setItem(i, filler);
            }
        }
    }
    
    /**
     * Handle click on a slot.
     */
    public void handleClick(int slot) {
        if (inventory == null) {
            plugin.debug("handleClick: inventory is null");
            return;
        }
        
        // Check if slot is within the inventory
        if (slot < 0 || slot >= inventory.getSize()) {
            plugin.debug("handleClick: slot " + slot + " out of bounds");
            return;
        }
        
        int rows = inventory.getSize() / 9;
        int lastRow = (rows - 1) * 9;
        
        plugin.debug("handleClick: slot=" + slot + ", lastRow=" + lastRow);
        
        // The buttons act only where addNavigationButtons placed them
        boolean hasButtons = hasNavigationButtons();
        
        // Back button
        if (hasButtons && slot == lastRow) {
            plugin.debug("handleClick: Back button clicked");
            viewer.closeInventory();
            // Reopening main-menu waits one tick after the close.
            Bukkit.getScheduler().runTaskLater(plugin, () -> 
                plugin.getMenuManager().openMenu(viewer, "main-menu"), 1L);
            return;
        }
        
        // Close button
        if (hasButtons && slot == lastRow + 4) {
            plugin.debug("handleClick: Close button clicked");
            viewer.closeInventory();
            return;
        }
        
        // Refresh button
        if (hasButtons && slot == lastRow + 8) {
            plugin.debug("handleClick: Refresh button clicked");
            if (plugin.getProxyManager() != null) {
                for (ServerEntry server : servers.values()) {
                    plugin.getProxyManager().requestServerInfo(server.serverName);
                }
            }
            // The redraw waits ten ticks after the new requests, the same wait open() uses before
            // its first draw.
            Bukkit.getScheduler().runTaskLater(plugin, this::updateServers, 10L);
            viewer.playSound(viewer.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 2.0f);
            viewer.sendMessage(MessageUtils.colorize("&aRefreshing server info..."));
            return;
        }
        
        // Server click
        ServerEntry server = servers.get(slot);
        // Filler slots, and button slots when buttons are absent, end here without any message to
        // the player.
        if (server == null) {
            plugin.debug("handleClick: No server at slot " + slot + ". Available slots: " + servers.keySet());
            return;
        }
        
        plugin.debug("handleClick: Found server '" + server.serverName + "' at slot " + slot);
        
        // Check permission
        if (server.permission != null && !server.permission.isEmpty()) {
            // An empty permission string counts as no requirement.
            if (!viewer.hasPermission(server.permission)) {
                plugin.debug("handleClick: Player lacks permission " + server.permission);
                viewer.sendMessage(MessageUtils.colorize(
                    plugin.getConfigManager().getMessage("no-permission")));
                viewer.playSound(viewer.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                return;
            }
        }
        
        // Check config for live-check setting
        boolean requireOnline = plugin.getConfigManager().getBoolean("server-selector.require-online", false);
        
        // Check if server is online and not full (only if require-online is enabled)
        if (requireOnline && plugin.getProxyManager() != null) {
            // With no info, or info that has never updated, the click passes through; only data
            // the proxy has reported can block it. Without require-online, none of these checks
            // run.
            ProxyManager.ServerInfo info = plugin.getProxyManager().getServerInfo(server.serverName);
            // Only block if we have valid data and server is actually offline
            if (info != null && info.getLastUpdate() > 0 && !info.isOnline()) {
                plugin.debug("handleClick: Server confirmed offline");
                viewer.sendMessage(MessageUtils.colorize("&cThis server is currently offline!"));
                viewer.playSound(viewer.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                return;
            }
            
            // Check if server is full
            if (info != null && info.getLastUpdate() > 0 && info.isFull()) {
                // Holders of the bypass permission skip both the queue and the rejection, and go
                // on to connect.
                if (!viewer.hasPermission("zennetix.server.full-bypass")) {
                    // Offer queue if enabled
                    if (plugin.getConfigManager().getBoolean("proxy.queue.enabled", false)) {
                        plugin.debug("handleClick: Server full, adding to queue");
                        viewer.closeInventory();
                        // In queue mode the inventory closes and queuing is handed to the proxy
                        // manager instead of connecting now.
                        plugin.getProxyManager().addToQueue(viewer, server.serverName);
                        return;
                    } else {
                        plugin.debug("handleClick: Server full, rejecting");
                        viewer.sendMessage(MessageUtils.colorize("&cThis server is currently full!"));
                        viewer.playSound(viewer.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                        return;
                    }
                }
            }
        }
        
        plugin.debug("handleClick: Connecting " + viewer.getName() + " to " + server.serverName);
        
        // Close GUI
        viewer.closeInventory();
        
        // Play sound
        viewer.playSound(viewer.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
        
        // Send connecting message
        String displayName = MessageUtils.stripColors(server.displayName);
        // Colour codes are stripped from the display name before it is wrapped in the message's
        // own colours.
        viewer.sendMessage(MessageUtils.colorize("&aConnecting to &e" + displayName + "&a..."));
        
        // Connect via proxy
        if (plugin.isProxyEnabled() && plugin.getProxyManager() != null) {
            // Both the proxy flag and a proxy manager are required; otherwise the player gets the
            // not-enabled message after the menu has already closed.
            plugin.debug("handleClick: Calling connectToServer()");
            plugin.getProxyManager().connectToServer(viewer, server.serverName);
        } else {
            plugin.debug("handleClick: Proxy not enabled!");
            viewer.sendMessage(MessageUtils.colorize("&cProxy system is not enabled!"));
        }
    }
    
    /**
     * Handle GUI close.
     */
    public void onClose() {
        // Ends the redraw timer; if this is never called, the timer still stops itself on its next
        // run once this menu is no longer on top.
        stopRefreshTask();
        plugin.debug("ServerSelectorGUI closed for " + viewer.getName());
    }
    
    public Inventory getInventory() {
        return inventory;
    }
    
    /**
     * Returns null for slots with no server, including button and filler slots.
     */
    public ServerEntry getServer(int slot) {
        return servers.get(slot);
    }
    
    public boolean hasServer(int slot) {
        return servers.containsKey(slot);
    }
    
    /**
     * Server entry data class.
     */
    public static class ServerEntry {
        /**
         * Config key, used in debug output and in the per-server placeholder tokens.
         */
        public String name;
        public String displayName;
        /**
         * Name sent to the proxy manager for info requests, queueing and connecting.
         */
        public String serverName;
        /**
         * Copy of the map key; changing it after loading does not move the entry.
         */
        public int slot;
        public Material material;
        public Material materialOnline;
        public Material materialOffline;
        /**
         * Lines may hold the tokens that processServerPlaceholders fills in, and PlaceholderAPI
         * tokens when that hook is present.
         */
        public List<String> lore = new ArrayList<>();
        public String permission;
        public boolean glowing;
        public int maxPlayers = 100;
    }
}
