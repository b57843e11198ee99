/*
 * Holds objectives and teams by name in insertion order, with one objective per display slot; the
 * criteria given to registerNewObjective is ignored.
 */
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

/**
 * Stand-in Paper server: objectives, display slots and teams.
 */
public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<String, Team> teams = new LinkedHashMap<>();
    private final Map<DisplaySlot, Objective> slots = new EnumMap<>(DisplaySlot.class);

    public Objective registerNewObjective(String name, Criteria criteria, Component displayName) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        Objective objective = new Objective(this, displayName);
        objectives.put(name, objective);
        return objective;
    }

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    public Objective getObjective(DisplaySlot slot) {
        return slots.get(slot);
    }

    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        }
        Team team = new Team(this, name);
        teams.put(name, team);
        return team;
    }

    public Team getTeam(String name) {
        return teams.get(name);
    }

    public Set<Team> getTeams() {
        return new LinkedHashSet<>(teams.values());
    }

    public Team getEntryTeam(String entry) {
        for (Team team : teams.values()) {
            if (team.hasEntry(entry)) {
                return team;
            }
        }
        return null;
    }

    /**
     * Stand-in: the sidebar's lines, highest score first, each with its team's prefix and suffix.
     */
    public List<Component> sidebarLines() {
        List<Component> lines = new ArrayList<>();
        Objective sidebar = slots.get(DisplaySlot.SIDEBAR);
        if (sidebar == null) {
            return lines;
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(sidebar.scores().entrySet());
        // Highest first, and ties keep insertion order because List.sort is stable: scores a=3,
        // b=5, c=3 give lines b, a, c. A line for an entry in a team is that team's prefix, then
        // the entry, then the suffix.
        entries.sort((a, b) -> b.getValue() - a.getValue());
        for (Map.Entry<String, Integer> entry : entries) {
            Team team = getEntryTeam(entry.getKey());
            Component line = Component.text(entry.getKey());
            if (team != null) {
                line = team.prefix().append(line).append(team.suffix());
            }
            lines.add(line);
        }
        return lines;
    }

    void setSlot(DisplaySlot slot, Objective objective) {
        slots.values().remove(objective);
        if (slot != null) {
            slots.put(slot, objective);
        }
    }

    void remove(Team team) {
        teams.remove(team.getName());
    }
}
