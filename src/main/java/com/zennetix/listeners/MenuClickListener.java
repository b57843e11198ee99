/*
 * Routes a player's inventory clicks, drags and closes to whichever menu owns the open view.
 * Clicks are checked in a fixed order: editor sessions pass through uncancelled, then MenuManager
 * menus, then the per-player GUI objects stored by the register methods and matched by inventory
 * equality, and last a title-substring fallback that looks up MenuManager menus by name. Closing
 * an inventory, or calling clearPlayer, drops every map entry for that player's UUID. All tracking
 * maps are ConcurrentHashMaps keyed by player UUID, holding at most one GUI of each kind per
 * player.
 */
package com.zennetix.listeners;

import com.zennetix.ZenneTix;
import com.zennetix.gui.GadgetMenuGUI;
import com.zennetix.gui.LanguageMenuGUI;
import com.zennetix.gui.ProfileMenuGUI;
import com.zennetix.gui.ServerSelectorGUI;
import com.zennetix.gui.SettingsMenuGUI;
import com.zennetix.managers.MenuManager;
import com.zennetix.utils.MessageUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Handles all menu click events with GUI tracking
 */
public class MenuClickListener implements Listener {
    
    /**
     * Used for MenuManager access and debug logging throughout.
     */
    private final ZenneTix plugin;
    
    // Active GUI tracking
    private final Map<UUID, String> playerGuis = new ConcurrentHashMap<>();
    /**
     * Each map holds the GUI instance last registered for a player; a click reaches that GUI only
     * while the event's top inventory equals the stored GUI's getInventory().
     */
    private final Map<UUID, GadgetMenuGUI> gadgetGuis = new ConcurrentHashMap<>();
    private final Map<UUID, SettingsMenuGUI> settingsGuis = new ConcurrentHashMap<>();
    private final Map<UUID, ProfileMenuGUI> profileGuis = new ConcurrentHashMap<>();
    private final Map<UUID, LanguageMenuGUI> languageGuis = new ConcurrentHashMap<>();
    private final Map<UUID, ServerSelectorGUI> serverSelectorGuis = new ConcurrentHashMap<>();
    
    public MenuClickListener(ZenneTix plugin) {
        this.plugin = plugin;
    }
    
    /**
     * The checks run in order and the first match returns, so a player in a MenuManager menu never
     * reaches the registered GUIs below, even if one is also stored.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players are handled; other clickers return before anything is cancelled.
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        
        // Ignore clicks with no clicked inventory
        if (event.getClickedInventory() == null) {
            // A click outside any inventory, such as outside the window, has a null clicked
            // inventory and is left untouched.
            return;
        }
        
        String title = getTitle(event);
        UUID uuid = player.getUniqueId();
        
        // The title is the legacy-formatted view title; it is used only for debug output and the
        // title fallback.
        plugin.debug("Inventory click - Title: " + title + ", Slot: " + event.getSlot());
        
        // Check if in editor mode first
        if (plugin.getMenuManager().isInEditor(player)) {
            plugin.debug("Player is in editor mode, allowing click");
            // Returning without cancelling lets the editor move items freely.
            return; // Allow editor interaction
        }
        
        // Check if player is in a MenuManager menu
        if (plugin.getMenuManager().isInMenu(player)) {
            // The event is cancelled before dispatch, so even empty-slot clicks cannot move items;
            // handleClick runs only for non-air items and receives the raw slot, which for a
            // 27-slot menu is 0 to 26 at the top and 27 or higher in the player's own inventory.
            event.setCancelled(true);
            if (event.getCurrentItem() != null && !event.getCurrentItem().getType().isAir()) {
                plugin.debug("Handling click via MenuManager for menu: " + 
                    plugin.getMenuManager().getOpenMenu(player));
                plugin.getMenuManager().handleClick(player, event.getRawSlot());
            } else {
                plugin.debug("Clicked on empty slot in MenuManager menu");
            }
            return;
        }
        
        // Check ServerSelectorGUI using stored references
        ServerSelectorGUI serverSelector = serverSelectorGuis.get(uuid);
        // event.getInventory() is the top inventory of the view, so clicks in the player's own
        // inventory while the selector is open are cancelled as well.
        if (serverSelector != null && serverSelector.getInventory() != null && 
            event.getInventory().equals(serverSelector.getInventory())) {
            event.setCancelled(true);
            if (event.getCurrentItem() != null && !event.getCurrentItem().getType().isAir()) {
                plugin.debug("Handling click via ServerSelectorGUI");
                serverSelector.handleClick(event.getRawSlot());
            }
            return;
        }
        
        // Check ProfileMenuGUI using stored references
        ProfileMenuGUI profileGui = profileGuis.get(uuid);
        // Same pattern as the server selector: the identity match cancels the click, and only a
        // non-air item is dispatched.
        if (profileGui != null && profileGui.getInventory() != null && 
            event.getInventory().equals(profileGui.getInventory())) {
            event.setCancelled(true);
            if (event.getCurrentItem() != null && !event.getCurrentItem().getType().isAir()) {
                profileGui.handleClick(event.getRawSlot());
            }
            return;
        }
        
        // Check SettingsMenuGUI using stored references
        SettingsMenuGUI settingsGui = settingsGuis.get(uuid);
        if (settingsGui != null && settingsGui.getInventory() != null && 
            event.getInventory().equals(settingsGui.getInventory())) {
            event.setCancelled(true);
            if (event.getCurrentItem() != null && !event.getCurrentItem().getType().isAir()) {
                settingsGui.handleClick(event.getRawSlot());
            }
            return;
        }
        
        // Check LanguageMenuGUI using stored references
        LanguageMenuGUI languageGui = languageGuis.get(uuid);
        if (languageGui != null && languageGui.getInventory() != null && 
            event.getInventory().equals(languageGui.getInventory())) {
            event.setCancelled(true);
            if (event.getCurrentItem() != null && !event.getCurrentItem().getType().isAir()) {
                languageGui.handleClick(event.getRawSlot());
            }
            return;
        }
        
        // Check GadgetMenuGUI using stored references
        GadgetMenuGUI gadgetGui = gadgetGuis.get(uuid);
        if (gadgetGui != null && gadgetGui.getInventory() != null && 
            event.getInventory().equals(gadgetGui.getInventory())) {
            event.setCancelled(true);
            if (event.getCurrentItem() != null && !event.getCurrentItem().getType().isAir()) {
                gadgetGui.handleClick(event.getRawSlot());
            }
            return;
        }
        
        // Fallback: Check by title patterns
        if (isLobbyGui(title)) {
            // Any view whose title contains a listed keyword is cancelled, even with no registered
            // GUI or MenuManager entry.
            event.setCancelled(true);
            plugin.debug("Lobby GUI detected by title pattern: " + title);
            
            if (event.getCurrentItem() == null || event.getCurrentItem().getType().isAir()) {
                return;
            }
            
            // Reached only for non-air items, so empty slots in fallback menus do nothing.
            handleFallbackClick(player, title, event.getRawSlot());
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryDrag(InventoryDragEvent event) {
        // Drags are not checked against the registered GUI maps; they are cancelled only by
        // MenuManager membership or a title keyword, and never while the player is in the editor.
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        
        String title = MessageUtils.toLegacy(event.getView().title());
        
        if (plugin.getMenuManager().isInMenu(player) || isLobbyGui(title)) {
            if (!plugin.getMenuManager().isInEditor(player)) {
                event.setCancelled(true);
            }
        }
    }
    
    /**
     * Fires for any inventory close, so every GUI entry for the player is dropped even if the
     * closed inventory belonged to none of them.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }
        
        UUID uuid = player.getUniqueId();
        plugin.debug("Inventory closed for " + player.getName() );
        
        // Clean up ServerSelectorGUI
        ServerSelectorGUI serverSelector = serverSelectorGuis.remove(uuid);
        if (serverSelector != null) {
            // Here the selector gets onClose, while unregisterServerSelector and clearPlayer call
            // stopRefreshTask instead.
            serverSelector.onClose();
        }
        
        // Clean up other GUIs
        playerGuis.remove(uuid);
        gadgetGuis.remove(uuid);
        settingsGuis.remove(uuid);
        profileGuis.remove(uuid);
        languageGuis.remove(uuid);
        
        // Check if in editor
        if (plugin.getMenuManager().isInEditor(player)) {
            // Editor contents are saved from the closing inventory before the player is removed
            // from MenuManager tracking.
            plugin.getMenuManager().saveEditorContents(player, event.getInventory());
        }
        
        // Clean up menu manager
        plugin.getMenuManager().removeFromMenu(player);
    }
    
    private String getTitle(InventoryClickEvent event) {
        return MessageUtils.toLegacy(event.getView().title());
    }
    
    /**
     * Plain substring test on legacy text: "§6Server Selector" matches, and so does an unrelated
     * "Game Info Board" through "Info".
     */
    private boolean isLobbyGui(String title) {
        return title.contains("Server Selector") ||
               title.contains("Gadgets") ||
               title.contains("Profile") ||
               title.contains("Settings") ||
               title.contains("Language") ||
               title.contains("Main Menu") ||
               title.contains("Info") ||
               title.contains("Confirm") ||
               title.contains("EDITING:");
    }
    
    /**
     * Fallback click handler using title matching
     */
    private void handleFallbackClick(Player player, String title, int slot) {
        // Debug output
        plugin.debug("Fallback click handler - Title: " + title + ", Slot: " + slot);
        
        // Try to find matching menu
        for (String menuName : plugin.getMenuManager().getMenuNames()) {
            // Menus are tried in getMenuNames order, and the first title match ends the search.
            MenuManager.MenuData menu = plugin.getMenuManager().getMenu(menuName);
            if (menu != null) {
                String menuTitle = MessageUtils.stripColors(menu.getTitle());
                String clickTitle = MessageUtils.stripColors(title);
                
                // Colors are stripped from both sides and containment is tested both ways, so a
                // menu titled "Main Menu" matches a view titled "Main Menu - Page 2" and the
                // reverse.
                if (clickTitle.contains(menuTitle) || menuTitle.contains(clickTitle)) {
                    plugin.debug("Found matching menu: " + menuName);
                    
                    // This is our menu
                    MenuManager.MenuItem menuItem = menu.getItems().get(slot);
                    // Items are looked up by raw slot; with no item there nothing runs, but the
                    // search still stops at the return below.
                    if (menuItem != null) {
                        // Execute actions
                        for (String action : menuItem.getActions()) {
                            // Actions run in their listed order, and the inventory closes only
                            // after all of them.
                            plugin.getMenuManager().executeAction(player, action);
                        }
                        player.closeInventory();
                    }
                    return;
                }
            }
        }
        
        // Reached only when no menu title matched.
        plugin.debug("No matching menu found for fallback handling");
    }
    
    // GUI Registration Methods
    
    public void registerServerSelector(Player player, ServerSelectorGUI gui) {
        // A null GUI or one with no inventory is not stored, so the click check never sees a
        // selector that has no inventory; the other register methods store whatever they are
        // given.
        if (gui != null && gui.getInventory() != null) {
            serverSelectorGuis.put(player.getUniqueId(), gui);
            plugin.debug("Registered ServerSelectorGUI for " + player.getName() );
        }
    }
    
    public void unregisterServerSelector(Player player) {
        ServerSelectorGUI gui = serverSelectorGuis.remove(player.getUniqueId());
        if (gui != null) {
            // The refresh task is stopped only if a selector was actually registered.
            gui.stopRefreshTask();
            plugin.debug("Unregistered ServerSelectorGUI for " + player.getName() );
        }
    }
    
    public void registerGadgetGui(Player player, GadgetMenuGUI gui) {
        // Replaces any gadget GUI already stored for this player.
        gadgetGuis.put(player.getUniqueId(), gui);
    }
    
    public void unregisterGadgetGui(Player player) {
        gadgetGuis.remove(player.getUniqueId());
    }
    
    public void registerSettingsGui(Player player, SettingsMenuGUI gui) {
        settingsGuis.put(player.getUniqueId(), gui);
    }
    
    public void unregisterSettingsGui(Player player) {
        settingsGuis.remove(player.getUniqueId());
    }
    
    public void registerProfileGui(Player player, ProfileMenuGUI gui) {
        profileGuis.put(player.getUniqueId(), gui);
    }
    
    public void unregisterProfileGui(Player player) {
        profileGuis.remove(player.getUniqueId());
    }
    
    public void registerLanguageGui(Player player, LanguageMenuGUI gui) {
        languageGuis.put(player.getUniqueId(), gui);
    }
    
    public void unregisterLanguageGui(Player player) {
        languageGuis.remove(player.getUniqueId());
    }
    
    /**
     * Stores a free-form type label; click routing never reads it, and it is cleared on close and
     * in clearPlayer.
     */
    public void setPlayerGui(Player player, String guiType) {
        playerGuis.put(player.getUniqueId(), guiType);
    }
    
    public String getPlayerGui(Player player) {
        return playerGuis.get(player.getUniqueId());
    }
    
    /**
     * Drops the same entries as the close handler but stops the selector's refresh task instead of
     * calling onClose, and leaves MenuManager state alone.
     */
    public void clearPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        ServerSelectorGUI serverSelector = serverSelectorGuis.remove(uuid);
        if (serverSelector != null) {
            serverSelector.stopRefreshTask();
        }
        
        playerGuis.remove(uuid);
        gadgetGuis.remove(uuid);
        settingsGuis.remove(uuid);
        profileGuis.remove(uuid);
        languageGuis.remove(uuid);
    }
    
    /**
     * Returns null when no selector is registered or after the player's inventory has closed.
     */
    public ServerSelectorGUI getServerSelector(Player player) {
        return serverSelectorGuis.get(player.getUniqueId());
    }
}
