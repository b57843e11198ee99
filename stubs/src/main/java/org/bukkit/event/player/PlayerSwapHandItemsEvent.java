package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in Paper server: a player swaps main and off hand ('swap' on the console).
 */
public class PlayerSwapHandItemsEvent extends CancellablePlayerEvent {

    public PlayerSwapHandItemsEvent(Player player) {
        super(player);
    }
}
