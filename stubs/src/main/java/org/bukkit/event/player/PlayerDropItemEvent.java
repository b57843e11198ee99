package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in Paper server: a player drops an item ('drop' on the console).
 */
public class PlayerDropItemEvent extends CancellablePlayerEvent {

    public PlayerDropItemEvent(Player player) {
        super(player);
    }
}
