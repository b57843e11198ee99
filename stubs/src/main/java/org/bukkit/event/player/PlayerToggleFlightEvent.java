package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in Paper server: a player toggles flight ('jump' on the console).
 */
public class PlayerToggleFlightEvent extends CancellablePlayerEvent {
    private final boolean flying;

    public PlayerToggleFlightEvent(Player player, boolean flying) {
        super(player);
        this.flying = flying;
    }

    public boolean isFlying() {
        return flying;
    }
}
