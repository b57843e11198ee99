package org.bukkit.scoreboard;

/**
 * Stand-in Paper server: where an objective shows.
 */
public enum DisplaySlot {
    BELOW_NAME, PLAYER_LIST, SIDEBAR
}
