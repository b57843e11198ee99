/*
 * An entry belongs to at most one team per board. After unregister this team still works, where
 * Paper throws IllegalStateException on any use.
 */
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;

/**
 * Stand-in Paper server: a team with a prefix, suffix and entries.
 */
public class Team {
    private final Scoreboard scoreboard;
    private final String name;
    private Component prefix = Component.empty();
    private Component suffix = Component.empty();
    private final Set<String> entries = new LinkedHashSet<>();

    Team(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Component prefix() {
        return prefix;
    }

    public void prefix(Component prefix) {
        this.prefix = prefix == null ? Component.empty() : prefix;
    }

    public Component suffix() {
        return suffix;
    }

    public void suffix(Component suffix) {
        this.suffix = suffix == null ? Component.empty() : suffix;
    }

    public void addEntry(String entry) {
        for (Team other : scoreboard.getTeams()) {
            other.entries.remove(entry);
        }
        entries.add(entry);
    }

    public boolean removeEntry(String entry) {
        return entries.remove(entry);
    }

    public boolean hasEntry(String entry) {
        return entries.contains(entry);
    }

    public void unregister() {
        scoreboard.remove(this);
    }
}
