package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in Paper server: a player's command line, with its slash, before it is dispatched.
 */
public class PlayerCommandPreprocessEvent extends CancellablePlayerEvent {
    private final String message;

    public PlayerCommandPreprocessEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
