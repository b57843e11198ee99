/*
 * Shows a player's lobby settings as a 36-slot chest menu, or hands off to the menu manager when
 * that player uses the form-based settings menu. open() creates the chest, draws it with
 * updateInventory(), shows it and registers this object so clicks come back through
 * handleClick(slot). Each toggle changes its setting in the hider manager, on the player (flight)
 * or in the shared PlayerPreferences (saved right away), then plays a feedback sound and redraws
 * the whole chest. The prefs field is fetched again on every redraw, so the icons always reflect
 * the stored values.
 */
package com.zennetix.gui;

import com.zennetix.ZenneTix;
import com.zennetix.managers.PlayerHiderManager;
import com.zennetix.managers.PlayerPreferences;
import com.zennetix.utils.ItemBuilder;
import com.zennetix.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Settings Menu GUI that consolidates all player preferences in one place.
 */
public class SettingsMenuGUI {

    private final ZenneTix plugin;
    private final Player viewer;
    /**
     * Stays null until open() builds the chest or setInventory() supplies one; updateInventory()
     * logs and draws nothing while it is null.
     */
    private Inventory inventory;
    /**
     * Each toggle reads and writes this object, so it must be the same instance that was last
     * fetched; updateInventory() replaces it after every change.
     */
    private PlayerPreferences prefs;

    // Slot positions for each setting
    private static final int PLAYER_HIDER_SLOT = 10;
    /**
     * Slots 10–12 and 14–16 sit in the second row of the nine-wide chest, with slot 13 left for
     * filler; each constant is also a case label in handleClick, so the values must stay distinct.
     */
    private static final int FLIGHT_SLOT = 11;
    private static final int SCOREBOARD_SLOT = 12;
    private static final int SOUNDS_SLOT = 14;
    private static final int PARTICLES_SLOT = 15;
    private static final int PRIVATE_MSG_SLOT = 16;
    /**
     * 22 is 2 × 9 + 4, the middle column of the third row.
     */
    private static final int LANGUAGE_SLOT = 22;
    /**
     * 27 is 3 × 9 + 0, the first slot of the bottom row; CLOSE_SLOT (31) is that row's middle
     * slot.
     */
    private static final int BACK_SLOT = 27;
    private static final int CLOSE_SLOT = 31;

    /**
     * The preferences are loaded here so the fields are ready before the first draw;
     * updateInventory() fetches them again anyway.
     */
    public SettingsMenuGUI(ZenneTix plugin, Player viewer) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.prefs = PlayerPreferences.get(plugin, viewer.getUniqueId());
    }

    /**
     * Opens the settings menu for the player.
     */
    public void open() {
        // Check if player is a Bedrock player and use Bedrock menu
        if (plugin.getMenuManager().usesForm(viewer, "settings")) {
            // Open the "settings" menu through the menu manager instead
            plugin.getMenuManager().openMenu(viewer, "settings");
            // Returning here leaves inventory null, so no chest is drawn and this object is not
            // registered for clicks.
            return;
        }

        // Java players get a chest inventory
        inventory = Bukkit.createInventory(null, 36, MessageUtils.colorize("&e&lSettings"));

        // The chest is filled before it is shown, so the player never sees it empty.
        updateInventory();

        viewer.openInventory(inventory);

        // Register GUI with click listener
        if (plugin.getMenuClickListener() != null) {
            // Registered after the inventory opens, whose closing of the old view drops any
            // registration made before it.
            plugin.getMenuClickListener().registerSettingsGui(viewer, this);
        }
        // Unlike playToggleSound(), this click sound does not check the sounds preference.
        viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
    }

    /**
     * This only swaps the target inventory; nothing is redrawn until the next toggle calls
     * updateInventory().
     */
    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Updates all inventory items based on current preferences.
     */
    private void updateInventory() {
        // Guards toggles that reach this method before open() has created a chest, for example
        // after the form path returned early.
        if (inventory == null) {
            plugin.debug("SettingsMenuGUI.updateInventory() called with null inventory for " + viewer.getName());
            return;
        }
        // Refresh preferences
        this.prefs = PlayerPreferences.get(plugin, viewer.getUniqueId());

        // Player Hider Toggle
        inventory.setItem(PLAYER_HIDER_SLOT, createPlayerHiderItem());

        // Flight Toggle
        inventory.setItem(FLIGHT_SLOT, createFlightItem());

        // Scoreboard Toggle
        inventory.setItem(SCOREBOARD_SLOT, createScoreboardItem());

        // Sounds Toggle
        inventory.setItem(SOUNDS_SLOT, createSoundsItem());

        // Particles Toggle
        inventory.setItem(PARTICLES_SLOT, createParticlesItem());

        // Private Messages Toggle
        inventory.setItem(PRIVATE_MSG_SLOT, createPrivateMsgItem());

        // Language Selection
        inventory.setItem(LANGUAGE_SLOT, createLanguageItem());

        // Back Button
        inventory.setItem(BACK_SLOT, new ItemBuilder(Material.ARROW)
                .name("&e« Back")
                .lore("&7Return to main menu")
                .build());

        // Close Button
        inventory.setItem(CLOSE_SLOT, new ItemBuilder(Material.BARRIER)
                .name("&c&lClose")
                .lore("&7Click to close")
                .build());

        // Fill empty slots with glass panes
        ItemStack filler = new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE)
                .name(" ")
                .build();
        // Runs after every button is placed, so filler only fills slots that are still empty; on a
        // redraw every slot already holds an item and nothing gets filler.
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) == null) {
                inventory.setItem(i, filler);
            }
        }
    }

    /**
     * Maps the hider manager's state to a dye and label; if there is no manager, the item shows
     * "All Visible" even though toggling would then fail.
     */
    private ItemStack createPlayerHiderItem() {
        String status;
        Material material;

        if (plugin.getPlayerHiderManager() != null) {
            PlayerHiderManager.VisibilityState state = plugin.getPlayerHiderManager().getVisibility(viewer);
            switch (state) {
                case ALL -> {
                    status = "&aAll Visible";
                    material = Material.LIME_DYE;
                }
                case VIP_ONLY -> {
                    status = "&eVIP Only";
                    material = Material.YELLOW_DYE;
                }
                case NONE -> {
                    status = "&cAll Hidden";
                    material = Material.GRAY_DYE;
                }
                // A switch statement over an enum needs this default branch for status and
                // material to be definitely assigned before they are used.
                default -> {
                    status = "&aAll Visible";
                    material = Material.LIME_DYE;
                }
            }
        } else {
            status = "&aAll Visible";
            material = Material.LIME_DYE;
        }

        return new ItemBuilder(material)
                .name("&e&lPlayer Visibility")
                .lore(
                        "&7Toggle player visibility",
                        "",
                        "&fCurrent: " + status,
                        "",
                        "&eClick to toggle!")
                .build();
    }

    private ItemStack createFlightItem() {
        boolean canFly = viewer.getAllowFlight();
        boolean isFlying = viewer.isFlying();

        // The icon depends only on whether flight is allowed, while the status text checks
        // isFlying first: flying gives "Flying", allowed but not flying gives "Enabled", otherwise
        // "Disabled".
        Material material = canFly ? Material.FEATHER : Material.BARRIER;
        String status = isFlying ? "&aFlying" : (canFly ? "&eEnabled" : "&cDisabled");

        ItemBuilder builder = new ItemBuilder(material)
                .name("&b&lFlight Mode")
                .lore(
                        "&7Toggle flight in lobby",
                        "",
                        "&fStatus: " + status,
                        "");

        // Matches the permission check in toggleFlight(), so the hint agrees with what a click
        // will do.
        if (viewer.hasPermission("zennetix.fly")) {
            builder.lore("&eClick to toggle!");
        } else {
            builder.lore("&cNo permission!");
        }

        return builder.build();
    }

    /**
     * The four preference items share one pattern: the icon, the label and the glow all follow the
     * single stored boolean.
     */
    private ItemStack createScoreboardItem() {
        boolean enabled = prefs.isScoreboardEnabled();
        return new ItemBuilder(enabled ? Material.BOOK : Material.PAPER)
                .name("&a&lScoreboard")
                .lore(
                        "&7Toggle the scoreboard display",
                        "",
                        "&fCurrent: " + (enabled ? "&aEnabled" : "&cDisabled"),
                        "",
                        "&eClick to toggle!")
                .glow(enabled)
                .build();
    }

    private ItemStack createSoundsItem() {
        boolean enabled = prefs.isSoundsEnabled();
        return new ItemBuilder(enabled ? Material.NOTE_BLOCK : Material.COBWEB)
                .name("&d&lSounds")
                .lore(
                        "&7Toggle lobby sounds",
                        "",
                        "&fCurrent: " + (enabled ? "&aEnabled" : "&cDisabled"),
                        "",
                        "&eClick to toggle!")
                .glow(enabled)
                .build();
    }

    private ItemStack createParticlesItem() {
        boolean enabled = prefs.isParticlesEnabled();
        return new ItemBuilder(enabled ? Material.BLAZE_POWDER : Material.GUNPOWDER)
                .name("&6&lParticles")
                .lore(
                        "&7Toggle lobby particles",
                        "",
                        "&fCurrent: " + (enabled ? "&aEnabled" : "&cDisabled"),
                        "",
                        "&eClick to toggle!")
                .glow(enabled)
                .build();
    }

    private ItemStack createPrivateMsgItem() {
        boolean enabled = prefs.isPrivateMessagesEnabled();
        return new ItemBuilder(enabled ? Material.WRITABLE_BOOK : Material.BOOK)
                .name("&5&lPrivate Messages")
                .lore(
                        "&7Toggle private messages",
                        "",
                        "&fCurrent: " + (enabled ? "&aEnabled" : "&cDisabled"),
                        "",
                        "&eClick to toggle!")
                .glow(enabled)
                .build();
    }

    /**
     * An unknown or missing translation code is shown as English through getLanguageDisplayName().
     */
    private ItemStack createLanguageItem() {
        String language = prefs.getLanguage();
        String displayName = getLanguageDisplayName(language);

        return new ItemBuilder(Material.MAP)
                .name("&f&lLanguage")
                .lore(
                        "&7Select your language",
                        "",
                        "&fCurrent: &a" + displayName,
                        "",
                        "&eClick to change!")
                .build();
    }

    private String getLanguageDisplayName(String code) {
        // The match ignores case, so "DE" gives "Deutsch", and any code not listed falls back to
        // "English"; the code must not be null because toLowerCase() is called on it.
        return switch (code.toLowerCase()) {
            case "en" -> "English";
            case "es" -> "Español";
            case "de" -> "Deutsch";
            case "fr" -> "Français";
            case "pt" -> "Português";
            case "zh" -> "中文";
            case "ja" -> "日本語";
            case "ru" -> "Русский";
            default -> "English";
        };
    }

    /**
     * Handles a click on the settings menu.
     */
    public void handleClick(int slot) {
        // Filler slots and any other unlisted slot match no case and are ignored.
        switch (slot) {
            case PLAYER_HIDER_SLOT -> togglePlayerHider();
            case FLIGHT_SLOT -> toggleFlight();
            case SCOREBOARD_SLOT -> toggleScoreboard();
            case SOUNDS_SLOT -> toggleSounds();
            case PARTICLES_SLOT -> toggleParticles();
            case PRIVATE_MSG_SLOT -> togglePrivateMessages();
            case LANGUAGE_SLOT -> openLanguageMenu();
            case BACK_SLOT -> {
                // The chest is closed before the main menu is opened through the menu manager, so
                // the new menu does not open over this one.
                viewer.closeInventory();
                plugin.getMenuManager().openMenu(viewer, "main-menu");
            }
            case CLOSE_SLOT -> viewer.closeInventory();
        }
    }

    private void togglePlayerHider() {
        if (plugin.getPlayerHiderManager() != null) {
            plugin.getPlayerHiderManager().toggleVisibility(viewer);
            // Always plays the positive sound, because the hider cycles between states instead of
            // switching on and off.
            playToggleSound(true);
            updateInventory();
        } else {
            viewer.sendMessage(MessageUtils.colorize("&cPlayer hider is not enabled!"));
            playToggleSound(false);
        }
    }

    private void toggleFlight() {
        if (!viewer.hasPermission("zennetix.fly")) {
            viewer.sendMessage(MessageUtils.colorize("&cYou don't have permission to fly!"));
            playToggleSound(false);
            return;
        }

        // The new state is taken from the player's allow-flight flag, not from isFlying.
        boolean newState = !viewer.getAllowFlight();
        viewer.setAllowFlight(newState);

        if (!newState) {
            // Clearing allow-flight also stops any flight in progress, so the player is not left
            // in the air without permission to fly.
            viewer.setFlying(false);
        }

        String status = newState ? "&aenabled" : "&cdisabled";
        viewer.sendMessage(MessageUtils.colorize("&eFlight mode " + status + "&e!"));

        playToggleSound(newState);
        updateInventory();
    }

    private void toggleScoreboard() {
        // The preference is changed and saved before the live scoreboard is created or removed.
        boolean newState = !prefs.isScoreboardEnabled();
        prefs.setScoreboardEnabled(newState);
        prefs.save();

        // Apply the change immediately
        if (plugin.getScoreboardManager() != null) {
            // With no scoreboard manager, the preference is still saved and redrawn, but no
            // scoreboard changes and no chat message is sent.
            if (newState) {
                plugin.getScoreboardManager().createScoreboard(viewer);
                viewer.sendMessage(MessageUtils.colorize("&aScoreboard enabled!"));
            } else {
                plugin.getScoreboardManager().removeScoreboard(viewer);
                viewer.sendMessage(MessageUtils.colorize("&cScoreboard disabled!"));
            }
        }

        playToggleSound(newState);
        updateInventory();
    }

    private void toggleSounds() {
        boolean newState = !prefs.isSoundsEnabled();
        prefs.setSoundsEnabled(newState);
        prefs.save();

        String status = newState ? "&aenabled" : "&cdisabled";
        viewer.sendMessage(MessageUtils.colorize("&eLobby sounds " + status + "&e!"));

        // playToggleSound() reads the sounds preference after it has been changed, so switching
        // sounds off is silent and switching them on plays the high pling.
        playToggleSound(newState);
        updateInventory();
    }

    private void toggleParticles() {
        boolean newState = !prefs.isParticlesEnabled();
        prefs.setParticlesEnabled(newState);
        prefs.save();

        String status = newState ? "&aenabled" : "&cdisabled";
        viewer.sendMessage(MessageUtils.colorize("&eLobby particles " + status + "&e!"));

        playToggleSound(newState);
        updateInventory();
    }

    private void togglePrivateMessages() {
        boolean newState = !prefs.isPrivateMessagesEnabled();
        prefs.setPrivateMessagesEnabled(newState);
        prefs.save();

        String status = newState ? "&aenabled" : "&cdisabled";
        viewer.sendMessage(MessageUtils.colorize("&ePrivate messages " + status + "&e!"));

        playToggleSound(newState);
        updateInventory();
    }

    private void openLanguageMenu() {
        // The settings chest is closed before the language menu opens, so the two menus do not
        // overlap.
        viewer.closeInventory();
        new LanguageMenuGUI(plugin, viewer).open();
    }

    /**
     * Only plays when the player's sounds preference is on: enabled gives a pling at pitch 2.0 and
     * disabled a bass note at pitch 0.5, both at volume 0.5.
     */
    private void playToggleSound(boolean enabled) {
        if (prefs.isSoundsEnabled()) {
            Sound sound = enabled ? Sound.BLOCK_NOTE_BLOCK_PLING : Sound.BLOCK_NOTE_BLOCK_BASS;
            float pitch = enabled ? 2.0f : 0.5f;
            viewer.playSound(viewer.getLocation(), sound, 0.5f, pitch);
        }
    }
}
