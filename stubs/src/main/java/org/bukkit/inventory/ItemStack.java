package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Stand-in Paper server: an item stack with its meta; getItemMeta hands out a copy.
 */
public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        return meta == null ? newMeta(type) : meta.clone();
    }

    /**
     * Always returns true and keeps a copy of any meta; Paper returns false, leaving the stack
     * unchanged, when the meta does not suit the material.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    /**
     * Only heads, compasses, fireworks and leather items get a special meta; Paper's item factory
     * has specific meta for many more materials.
     */
    private static ItemMeta newMeta(Material type) {
        String name = type.name();
        if (type == Material.PLAYER_HEAD) {
            return new SkullMeta();
        }
        if (type == Material.COMPASS) {
            return new CompassMeta();
        }
        if (type == Material.FIREWORK_ROCKET) {
            return new FireworkMeta();
        }
        if (name.startsWith("LEATHER_")) {
            return new LeatherArmorMeta();
        }
        return new ItemMeta();
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type
                && (hasItemMeta() ? other.hasItemMeta() && meta.equals(other.meta) : !other.hasItemMeta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack i && i.amount == amount && isSimilar(i);
    }

    /**
     * Leaves out meta, unlike Paper's hash.
     */
    @Override
    public int hashCode() {
        return type.hashCode() * 31 + amount;
    }

    /**
     * Stand-in: how the console prints this item: type, name and lore.
     */
    public String describe() {
        StringBuilder text = new StringBuilder(type.name());
        if (amount != 1) {
            text.append(" x").append(amount);
        }
        if (meta != null && meta.hasDisplayName()) {
            text.append(" \"").append(legacy(meta.displayName())).append('"');
        }
        if (meta != null && meta.hasLore()) {
            List<String> lines = new ArrayList<>();
            for (Component line : meta.lore()) {
                lines.add(legacy(line));
            }
            text.append(" [").append(String.join(" | ", lines)).append(']');
        }
        return text.toString();
    }

    private static String legacy(Component component) {
        return LegacyComponentSerializer.legacyAmpersand().serialize(component);
    }

    @Override
    public String toString() {
        return describe();
    }
}
