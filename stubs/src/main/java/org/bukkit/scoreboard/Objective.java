/*
 * Holds scores by entry name; each Score is only a handle that writes into this map.
 */
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

/**
 * Stand-in Paper server: an objective with a title and scores.
 */
public class Objective {
    private final Scoreboard scoreboard;
    private Component displayName;
    private final Map<String, Integer> scores = new LinkedHashMap<>();

    Objective(Scoreboard scoreboard, Component displayName) {
        this.scoreboard = scoreboard;
        this.displayName = displayName;
    }

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public void setDisplaySlot(DisplaySlot slot) {
        scoreboard.setSlot(slot, this);
    }

    public Score getScore(String entry) {
        return new Score(this, entry);
    }

    Map<String, Integer> scores() {
        return scores;
    }
}
