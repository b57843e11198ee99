package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

/**
 * Stand-in Paper server: an objective with a title and scores.
 */
public class Objective {
    private final Scoreboard scoreboard;
    private final String name;
    private final Criteria criteria;
    private Component displayName;
    private final Map<String, Integer> scores = new LinkedHashMap<>();

    Objective(Scoreboard scoreboard, String name, Criteria criteria, Component displayName) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.criteria = criteria;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public Criteria getTrackedCriteria() {
        return criteria;
    }

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setDisplaySlot(DisplaySlot slot) {
        scoreboard.setSlot(slot, this);
    }

    public DisplaySlot getDisplaySlot() {
        return scoreboard.slotOf(this);
    }

    public Score getScore(String entry) {
        return new Score(this, entry);
    }

    public void unregister() {
        scoreboard.remove(this);
    }

    Map<String, Integer> scores() {
        return scores;
    }
}
