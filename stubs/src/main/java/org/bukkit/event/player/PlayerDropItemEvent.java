package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in Paper server: a player drops an item ('drop' on the console).
 */
public class PlayerDropItemEvent extends CancellablePlayerEvent {
    private final ItemStack item;

    public PlayerDropItemEvent(Player player, ItemStack item) {
        super(player);
        this.item = item;
    }

    /**
     * Stand-in: the item stack concerned.
     */
    public ItemStack getItemStack() {
        return item;
    }
}
