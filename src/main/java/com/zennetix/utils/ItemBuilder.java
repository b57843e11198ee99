package com.zennetix.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds an item step by step. Every call changes this builder, so callers may ignore the
 * returned value.
 */
public class ItemBuilder {

    private final ItemStack item;
    /** Null for materials without meta, such as AIR; the item is then built bare. */
    private final ItemMeta meta;
    private final List<Component> lore = new ArrayList<>();

    /**
     * Starts a single item of the given material.
     *
     * @param material the material
     */
    public ItemBuilder(Material material) {
        this(new ItemStack(material));
    }

    /**
     * Starts from a copy of an item, keeping its meta and lore.
     *
     * @param item the item to copy
     */
    public ItemBuilder(ItemStack item) {
        this.item = item.clone();
        this.meta = this.item.getItemMeta();
        if (meta != null && meta.hasLore()) {
            lore.addAll(meta.lore());
        }
    }

    /**
     * Sets the display name.
     *
     * @param name the name with & colour codes
     * @return this builder
     */
    public ItemBuilder name(String name) {
        if (meta != null) {
            meta.displayName(MessageUtils.colorize(name));
        }
        return this;
    }

    /**
     * Appends lore lines after the ones already set.
     *
     * @param lines the lines with & colour codes
     * @return this builder
     */
    public ItemBuilder lore(String... lines) {
        return lore(Arrays.asList(lines));
    }

    /**
     * Appends lore lines after the ones already set.
     *
     * @param lines the lines with & colour codes
     * @return this builder
     */
    public ItemBuilder lore(List<String> lines) {
        lore.addAll(MessageUtils.colorize(lines));
        return this;
    }

    /**
     * Turns the enchantment glint on, or back to the material's default.
     *
     * @param glow whether the item glows
     * @return this builder
     */
    public ItemBuilder glow(boolean glow) {
        if (meta != null) {
            meta.setEnchantmentGlintOverride(glow ? Boolean.TRUE : null);
        }
        return this;
    }

    /**
     * Adds item flags.
     *
     * @param flags the flags to add
     * @return this builder
     */
    public ItemBuilder flags(ItemFlag... flags) {
        if (meta != null) {
            meta.addItemFlags(flags);
        }
        return this;
    }

    /**
     * Applies the collected meta and returns the item.
     *
     * @return the built item
     */
    public ItemStack build() {
        if (meta != null) {
            if (!lore.isEmpty()) {
                meta.lore(new ArrayList<>(lore));
            }
            item.setItemMeta(meta);
        }
        return item;
    }
}
