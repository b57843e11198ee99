/*
 * Lets a player pick one of eight interface languages in a 27-slot chest and stores the choice in
 * their preferences. open() either hands the player to a form menu or builds the chest, fills it,
 * shows it and registers this object with the click listener. handleClick takes a slot number,
 * maps it back to a language through the shared index of the static arrays, saves the choice and
 * closes the view, or returns to the settings menu from slot 22.
 */
package com.zennetix.gui;

import com.zennetix.ZenneTix;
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
 * Language Selection Menu GUI
 */
public class LanguageMenuGUI {

    private final ZenneTix plugin;
    private final Player viewer;
    private Inventory inventory;
    /**
     * Loaded once in the constructor, so the highlighted language reflects the preferences at that
     * moment, and handleClick writes through this same object.
     */
    private PlayerPreferences prefs;

    /**
     * The three arrays are parallel by index: slot 13 is index 3, code "fr", shown as "Français".
     * Adding a language means extending all three in step; populateInventory stops at the shorter
     * of LANGUAGES and SLOTS.
     */
    private static final String[] LANGUAGES = {"en", "es", "de", "fr", "pt", "zh", "ja", "ru"};
    private static final String[] LANGUAGE_NAMES = {"English", "Español", "Deutsch", "Français", "Português", "中文", "日本語", "Русский"};
    private static final int[] SLOTS = {10, 11, 12, 13, 14, 15, 16, 19};

    public LanguageMenuGUI(ZenneTix plugin, Player viewer) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.prefs = PlayerPreferences.get(plugin, viewer.getUniqueId());
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void open() {
        // Floodgate hook
        if (plugin.getMenuManager().usesForm(viewer, "language")) {
            plugin.getMenuManager().openMenu(viewer, "language");
            return;
        }

        inventory = Bukkit.createInventory(null, 27, MessageUtils.colorize("&f&lSelect Language"));
        populateInventory();
        viewer.openInventory(inventory);
        if (plugin.getMenuClickListener() != null) {
            plugin.getMenuClickListener().registerLanguageGui(viewer, this);
        }
        viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
    }

    private void populateInventory() {
        // Does nothing until open() has created a chest or setInventory has supplied one.
        if (inventory == null) return;

        String currentLang = prefs.getLanguage();

        for (int i = 0; i < LANGUAGES.length && i < SLOTS.length; i++) {
            String langCode = LANGUAGES[i];
            String langName = LANGUAGE_NAMES[i];
            // The match ignores case, and a null current language marks no item as current.
            boolean isCurrent = langCode.equalsIgnoreCase(currentLang);

            var builder = new ItemBuilder(Material.PAPER)
                    .name("&f&l" + langName);

            if (isCurrent) {
                builder.lore("", "&aCurrent language");
                builder.glow(true);
            } else {
                builder.lore("", "&7Click to select");
            }

            inventory.setItem(SLOTS[i], builder.build());
        }

        // Back button
        inventory.setItem(22, new ItemBuilder(Material.ARROW)
                .name("&e« Back to Settings")
                .lore("&7Return to settings menu")
                .build());

        // Fill empty slots
        ItemStack filler = new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE)
                .name(" ")
                .build();

        // Runs after every button is placed, so only slots left empty receive the blank-named
        // pane.
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) == null) {
                inventory.setItem(i, filler);
            }
        }
    }

    /**
     * Slot 22 is the back arrow. A slot matching neither it nor an entry of SLOTS, such as a
     * filler pane, does nothing.
     */
    public void handleClick(int slot) {
        if (slot == 22) {
            viewer.closeInventory();
            new SettingsMenuGUI(plugin, viewer).open();
            return;
        }

        for (int i = 0; i < SLOTS.length; i++) {
            if (slot == SLOTS[i]) {
                String langCode = LANGUAGES[i];
                String langName = LANGUAGE_NAMES[i];

                // The preference is changed and saved before the confirmation message, sound and
                // close.
                prefs.setLanguage(langCode);
                prefs.save();

                viewer.sendMessage(MessageUtils.colorize("&aLanguage set to " + langName + "!"));
                viewer.playSound(viewer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.5f);
                viewer.closeInventory();
                return;
            }
        }
    }
}
