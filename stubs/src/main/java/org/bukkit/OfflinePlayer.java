package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Stand-in Paper server: a player who may or may not be online.
 */
public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();

    boolean isOnline();

    boolean isOp();

    boolean hasPlayedBefore();

    Player getPlayer();
}
