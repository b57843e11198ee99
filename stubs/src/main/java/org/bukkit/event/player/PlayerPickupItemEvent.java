package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in Paper server: a player picks up an item (deprecated, still fired by the server).
 */
public class PlayerPickupItemEvent extends CancellablePlayerEvent {
    private final ItemStack item;

    public PlayerPickupItemEvent(Player player, ItemStack item) {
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
