package com.onarandombox.multiverseinventories.api.profile;

/**
 * Stand-in for a Multiverse-Inventories world group, not the real one: the name that
 * ZenneTix's MultiverseInventoriesHook reads by reflection.
 */
public class WorldGroupProfile {

    private final String name;

    /**
     * Creates a group.
     *
     * @param name the group's name
     */
    public WorldGroupProfile(String name) {
        this.name = name;
    }

    /**
     * Returns the group's name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }
}
