package org.bukkit;

/**
 * Stand-in Paper server: game modes.
 */
public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
