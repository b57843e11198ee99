/*
 * Renders a configured menu as a chest inventory for one viewer, filling it from the MenuData
 * items after placeholders in each item's name and lore are replaced, and optionally padding empty
 * slots with a filler item. open must run before update, since update does nothing until open has
 * created the inventory. Two nested helpers build other layouts: PaginatedMenu spreads a list of
 * items across pages with navigation buttons in its last row, and ConfirmationMenu shows an item
 * between confirm and cancel buttons and runs the callback for whichever is clicked. Neither
 * helper listens for clicks itself; their slot queries and handleClick expect a caller to pass in
 * clicked slot numbers.
 */
package com.zennetix.gui;

import com.zennetix.ZenneTix;
import com.zennetix.managers.MenuManager;
import com.zennetix.managers.PlayerHiderManager;
import com.zennetix.utils.ItemBuilder;
import com.zennetix.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds and manages custom menu inventories
 */
public class CustomMenuGUI {
    
    private final ZenneTix plugin;
    private final MenuManager.MenuData menuData;
    private final Player viewer;
    /**
     * Null until open builds it; it stays null on the Bedrock path, which keeps update a no-op.
     */
    private Inventory inventory;
    
    public CustomMenuGUI(ZenneTix plugin, MenuManager.MenuData menuData, Player viewer) {
        this.plugin = plugin;
        this.menuData = menuData;
        this.viewer = viewer;
    }
    
    /**
     * Open the menu for the player
     */
    public void open() {
        // Bedrock players are sent to the settings menu instead
        if (plugin.hasFloodgate() && plugin.getFloodgateHook().isBedrockPlayer(viewer)) {
            // No inventory is created on this path, so populateItems and the open sound are
            // skipped.
            plugin.getMenuManager().openMenu(viewer, "settings");
            return;
        }
        
        // Build title with placeholders
        String title = menuData.getTitle();
        // Placeholders are applied to the raw title before colorizing, so colour codes in
        // placeholder output are coloured too; the inventory then gets rows * 9 slots, e.g. 3 rows
        // give 27.
        if (plugin.hasPlaceholderAPI()) {
            title = plugin.getPlaceholderAPIHook().setPlaceholders(viewer, title);
        }
        
        // Create inventory
        inventory = Bukkit.createInventory(null, menuData.getRows() * 9, MessageUtils.colorize(title));
        
        // Populate items
        populateItems();
        
        // Open
        viewer.openInventory(inventory);
        
        // Play open sound
        if (menuData.getOpenSound() != null) {
            // An unknown sound name is skipped silently; the sound plays at full volume and normal
            // pitch.
            try {
                Sound sound = Sound.valueOf(menuData.getOpenSound().toUpperCase());
                viewer.playSound(viewer.getLocation(), sound, 1.0f, 1.0f);
            } catch (IllegalArgumentException ignored) {}
        }
    }
    
    /**
     * Populate all items in the inventory
     */
    private void populateItems() {
        // Items are keyed by slot number, so each configured slot holds at most one item.
        for (Map.Entry<Integer, MenuManager.MenuItem> entry : menuData.getItems().entrySet()) {
            int slot = entry.getKey();
            MenuManager.MenuItem menuItem = entry.getValue();
            
            // Slots outside 0 to size - 1 are dropped, e.g. slot 27 in a 3-row, 27-slot menu.
            if (slot < 0 || slot >= inventory.getSize()) continue;
            
            // Cloned so placeholder edits land on a per-viewer copy and not on the ItemStack kept
            // in MenuData.
            ItemStack item = menuItem.getItem().clone();
            item = processItem(item);
            
            inventory.setItem(slot, item);
        }
        
        // Fill empty slots if configured
        if (plugin.getConfigManager().getBoolean("menus.fill-empty.enabled", false)) {
            fillEmptySlots();
        }
    }
    
    /**
     * Process item with placeholders
     */
    private ItemStack processItem(ItemStack item) {
        // An item without meta has no name or lore to rewrite and is returned unchanged.
        if (item == null || !item.hasItemMeta()) return item;
        
        ItemMeta meta = item.getItemMeta();
        
        // Process display name
        if (meta.hasDisplayName()) {
            // Converted to legacy text so placeholders can be replaced as plain strings;
            // PlaceholderAPI runs first, then the built-in set, then the text is colorized back
            // into a Component.
            String name = MessageUtils.toLegacy(meta.displayName());
            
            if (plugin.hasPlaceholderAPI()) {
                name = plugin.getPlaceholderAPIHook().setPlaceholders(viewer, name);
            }
            
            // Apply built-in placeholders
            name = applyBuiltInPlaceholders(name);
            meta.displayName(MessageUtils.colorize(name));
        }
        
        // Process lore
        if (meta.hasLore() && meta.lore() != null) {
            List<Component> newLore = new ArrayList<>();
            for (Component line : meta.lore()) {
                String loreText = MessageUtils.toLegacy(line);
                
                if (plugin.hasPlaceholderAPI()) {
                    loreText = plugin.getPlaceholderAPIHook().setPlaceholders(viewer, loreText);
                }
                
                // Apply built-in placeholders
                loreText = applyBuiltInPlaceholders(loreText);
                newLore.add(MessageUtils.colorize(loreText));
            }
            meta.lore(newLore);
        }
        
        // The meta was edited on its own object, so it has to be set back for the changes to reach
        // the item.
        item.setItemMeta(meta);
        return item;
    }
    
    /**
     * Apply built-in placeholders
     */
    private String applyBuiltInPlaceholders(String text) {
        text = text.replace("%player%", viewer.getName());
        text = text.replace("%player_name%", viewer.getName());
        text = text.replace("%player_displayname%", MessageUtils.toLegacy(viewer.displayName()));
        // Health is truncated, not rounded, e.g. 19.5 shows as 19.
        text = text.replace("%player_health%", String.valueOf((int) viewer.getHealth()));
        text = text.replace("%player_food%", String.valueOf(viewer.getFoodLevel()));
        text = text.replace("%player_level%", String.valueOf(viewer.getLevel()));
        text = text.replace("%player_world%", viewer.getWorld().getName());
        text = text.replace("%server_online%", String.valueOf(Bukkit.getOnlinePlayers().size()));
        text = text.replace("%server_max%", String.valueOf(Bukkit.getMaxPlayers()));
        // Uses the first value of the server's TPS array with one decimal, e.g. 19.97 becomes
        // "20.0".
        text = text.replace("%server_tps%", String.format("%.1f", Bukkit.getTPS()[0]));
        
        // Vault placeholders
        if (plugin.hasVault()) {
            String prefix = plugin.getVaultHook().getPrefix(viewer);
            String suffix = plugin.getVaultHook().getSuffix(viewer);
            String group = plugin.getVaultHook().getPrimaryGroup(viewer);
            double balance = plugin.getVaultHook().getBalance(viewer);
            
            // A missing prefix, suffix or group becomes an empty string rather than the text
            // "null".
            text = text.replace("%vault_prefix%", prefix != null ? prefix : "");
            text = text.replace("%vault_suffix%", suffix != null ? suffix : "");
            text = text.replace("%vault_group%", group != null ? group : "");
            // Always two decimals, e.g. 1234.5 becomes "1234.50".
            text = text.replace("%vault_balance%", String.format("%.2f", balance));
        }
        
        // Vanish placeholders
        if (plugin.getVanishManager() != null) {
            boolean vanished = plugin.getVanishManager().isVanished(viewer);
            // These values keep their & colour codes, which take effect because callers colorize
            // the text after this method returns.
            text = text.replace("%vanish_status%", vanished ? "&cVanished" : "&aVisible");
        }
        
        // Player hider placeholders
        if (plugin.getPlayerHiderManager() != null) {
            PlayerHiderManager.VisibilityState state = 
                plugin.getPlayerHiderManager().getVisibility(viewer);
            // The switch expression gives a label for each of ALL, NONE and VIP_ONLY.
            String stateText = switch (state) {
                case ALL -> "&aAll Visible";
                case NONE -> "&cAll Hidden";
                case VIP_ONLY -> "&eVIP Only";
            };
            text = text.replace("%hider_status%", stateText);
        }
        
        return text;
    }
    
    /**
     * Fill empty slots with filler item
     */
    private void fillEmptySlots() {
        // A bad material name in the config falls back to the gray glass pane instead of failing
        // the menu.
        String materialName = plugin.getConfigManager().getString("menus.fill-empty.material", "GRAY_STAINED_GLASS_PANE");
        Material material;
        
        try {
            material = Material.valueOf(materialName.toUpperCase());
        } catch (IllegalArgumentException e) {
            material = Material.GRAY_STAINED_GLASS_PANE;
        }
        
        // The default name is a single space, so the filler shows a blank name.
        String name = plugin.getConfigManager().getString("menus.fill-empty.name", " ");
        ItemStack filler = new ItemBuilder(material)
                .name(name)
                .build();
        
        // Only slots still null after the configured items are filled, so no configured item is
        // covered.
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) == null) {
                inventory.setItem(i, filler);
            }
        }
    }
    
    /**
     * Refresh the menu
     */
    public void update() {
        // Rebuilds the contents in the same open inventory; the title is not re-evaluated, so
        // title placeholders keep the values they had at open.
        if (inventory == null) return;
        
        inventory.clear();
        populateItems();
    }
    
    /**
     * Paginated menu support
     */
    public static class PaginatedMenu {
        private final ZenneTix plugin;
        private final Player viewer;
        private final String title;
        private final List<ItemStack> items;
        private final int itemsPerPage;
        /**
         * Zero-based; titles and button lore show it plus one.
         */
        private int currentPage = 0;
        private Inventory inventory;
        
        // Item and navigation slots
        private int[] itemSlots;
        /**
         * These defaults are always overwritten by the constructor from the row count.
         */
        private int previousSlot = 45;
        private int nextSlot = 53;
        private int closeSlot = 49;
        
        public PaginatedMenu(ZenneTix plugin, Player viewer, String title, List<ItemStack> items, int rows) {
            this.plugin = plugin;
            this.viewer = viewer;
            this.title = title;
            this.items = items;
            
            // Calculate items per page (total slots minus navigation row)
            int totalSlots = (rows - 1) * 9;
            // Every row but the last holds items, e.g. rows = 6 gives 45 items per page in slots 0
            // to 44.
            this.itemsPerPage = totalSlots;
            
            // Item slots (all except last row)
            this.itemSlots = new int[totalSlots];
            for (int i = 0; i < totalSlots; i++) {
                itemSlots[i] = i;
            }
            
            // Navigation slots in last row
            int lastRowStart = (rows - 1) * 9;
            // The navigation row gets previous at its first slot, close in the middle and next at
            // its last, e.g. 45, 49 and 53 for six rows.
            previousSlot = lastRowStart;
            nextSlot = lastRowStart + 8;
            closeSlot = lastRowStart + 4;
        }
        
        public void open() {
            open(0);
        }
        
        public void open(int page) {
            this.currentPage = page;
            
            int totalPages = getTotalPages();
            // Shows a one-based page, e.g. page index 1 of 3 reads "(2/3)".
            String pageTitle = title + " &8(" + (page + 1) + "/" + totalPages + ")";
            
            // The size is rebuilt from the item slots plus one navigation row, e.g. 45 / 9 + 1 = 6
            // rows, 54 slots.
            inventory = Bukkit.createInventory(null, (itemSlots.length / 9 + 1) * 9, MessageUtils.colorize(pageTitle));
            
            populate();
            viewer.openInventory(inventory);
        }
        
        private void populate() {
            inventory.clear();
            
            // The first list index for this page, e.g. page index 2 with 45 per page starts at 90.
            int startIndex = currentPage * itemsPerPage;
            
            // Add items for current page
            for (int i = 0; i < itemSlots.length && (startIndex + i) < items.size(); i++) {
                inventory.setItem(itemSlots[i], items.get(startIndex + i));
            }
            
            // Add navigation buttons
            if (currentPage > 0) {
                inventory.setItem(previousSlot, new ItemBuilder(Material.ARROW)
                        .name("&a« Previous Page")
                        .lore("&7Click to go to page " + (currentPage))
                        .build());
            }
            
            // Shown only before the last page; currentPage + 2 is the one-based number of the next
            // page.
            if (currentPage < getTotalPages() - 1) {
                inventory.setItem(nextSlot, new ItemBuilder(Material.ARROW)
                        .name("&aNext Page »")
                        .lore("&7Click to go to page " + (currentPage + 2))
                        .build());
            }
            
            // Close button
            inventory.setItem(closeSlot, new ItemBuilder(Material.BARRIER)
                    .name("&cClose")
                    .lore("&7Click to close this menu")
                    .build());
        }
        
        public int getTotalPages() {
            // Rounds up, e.g. 100 items at 45 per page give 3 pages.
            return (int) Math.ceil((double) items.size() / itemsPerPage);
        }
        
        /**
         * Does nothing on the last page, so a click on an empty next slot there cannot step past
         * the end.
         */
        public void nextPage() {
            if (currentPage < getTotalPages() - 1) {
                open(currentPage + 1);
            }
        }
        
        public void previousPage() {
            if (currentPage > 0) {
                open(currentPage - 1);
            }
        }
        
        public int getCurrentPage() {
            return currentPage;
        }
        
        public boolean isPreviousButton(int slot) {
            return slot == previousSlot;
        }
        
        public boolean isNextButton(int slot) {
            return slot == nextSlot;
        }
        
        public boolean isCloseButton(int slot) {
            return slot == closeSlot;
        }
        
        /**
         * Maps a clicked slot to a list index, or -1 for slots outside the item area; on the last
         * page it can go past the list, e.g. slot 20 on page index 2 of 100 items gives 110.
         */
        public int getItemIndex(int slot) {
            for (int i = 0; i < itemSlots.length; i++) {
                if (itemSlots[i] == slot) {
                    return currentPage * itemsPerPage + i;
                }
            }
            return -1;
        }
    }
    
    /**
     * Confirmation menu support
     */
    public static class ConfirmationMenu {
        private final ZenneTix plugin;
        private final Player viewer;
        private final String title;
        private final ItemStack displayItem;
        private final Runnable onConfirm;
        private final Runnable onCancel;
        
        /**
         * All three buttons sit on the middle row of the 27-slot, three-row chest, with the
         * display item between them.
         */
        private static final int CONFIRM_SLOT = 11;
        private static final int DISPLAY_SLOT = 13;
        private static final int CANCEL_SLOT = 15;
        
        public ConfirmationMenu(ZenneTix plugin, Player viewer, String title, 
                               ItemStack displayItem, Runnable onConfirm, Runnable onCancel) {
            this.plugin = plugin;
            this.viewer = viewer;
            this.title = title;
            this.displayItem = displayItem;
            this.onConfirm = onConfirm;
            this.onCancel = onCancel;
        }
        
        public void open() {
            Inventory inv = Bukkit.createInventory(null, 27, MessageUtils.colorize(title));
            
            // Confirm button
            inv.setItem(CONFIRM_SLOT, new ItemBuilder(Material.LIME_WOOL)
                    .name("&a&lCONFIRM")
                    .lore("&7Click to confirm")
                    .build());
            
            // Display item
            inv.setItem(DISPLAY_SLOT, displayItem);
            
            // Cancel button
            inv.setItem(CANCEL_SLOT, new ItemBuilder(Material.RED_WOOL)
                    .name("&c&lCANCEL")
                    .lore("&7Click to cancel")
                    .build());
            
            viewer.openInventory(inv);
        }
        
        /**
         * The inventory closes before the callback runs, so a callback that opens another
         * inventory is not closed straight away; clicks on other slots do nothing and null
         * callbacks are skipped.
         */
        public void handleClick(int slot) {
            if (slot == CONFIRM_SLOT) {
                viewer.closeInventory();
                if (onConfirm != null) {
                    onConfirm.run();
                }
            } else if (slot == CANCEL_SLOT) {
                viewer.closeInventory();
                if (onCancel != null) {
                    onCancel.run();
                }
            }
        }
        
        /**
         * Static because the slots are constants, so a click handler can test a slot without
         * holding the menu instance.
         */
        public static boolean isConfirmSlot(int slot) {
            return slot == CONFIRM_SLOT;
        }
        
        public static boolean isCancelSlot(int slot) {
            return slot == CANCEL_SLOT;
        }
    }
}
