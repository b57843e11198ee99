package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in Paper server: a player picks up an item (deprecated); the console never fires it.
 */
public class PlayerPickupItemEvent extends CancellablePlayerEvent {

    public PlayerPickupItemEvent(Player player) {
        super(player);
    }
}
