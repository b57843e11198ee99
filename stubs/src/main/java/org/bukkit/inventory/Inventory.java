package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;

/**
 * Stand-in Paper server: a fixed number of item slots with a title.
 */
public class Inventory {
    private final ItemStack[] contents;
    private final Component title;
    private final List<HumanEntity> viewers = new ArrayList<>();

    /**
     * Takes any size, unlike Paper's Bukkit.createInventory, which rejects sizes that are not a
     * multiple of 9.
     */
    public Inventory(int size, Component title) {
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return contents.length;
    }

    public ItemStack getItem(int index) {
        return contents[index];
    }

    public void setItem(int index, ItemStack item) {
        contents[index] = item == null || item.getType().isAir() ? null : item;
    }

    public void clear() {
        for (int i = 0; i < contents.length; i++) {
            contents[i] = null;
        }
    }

    public List<HumanEntity> getViewers() {
        return viewers;
    }

    /**
     * Stand-in: the title the inventory was created with.
     */
    public Component title() {
        return title;
    }
}
