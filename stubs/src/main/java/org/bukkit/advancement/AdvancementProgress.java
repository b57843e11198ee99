package org.bukkit.advancement;

/**
 * Stand-in Paper server: a player's progress on one advancement.
 */
public interface AdvancementProgress {

    boolean isDone();
}
