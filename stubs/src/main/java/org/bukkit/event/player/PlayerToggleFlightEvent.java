package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in Paper server: a player toggles flight ('jump' on the console).
 */
public class PlayerToggleFlightEvent extends CancellablePlayerEvent {

    public PlayerToggleFlightEvent(Player player) {
        super(player);
    }
}
