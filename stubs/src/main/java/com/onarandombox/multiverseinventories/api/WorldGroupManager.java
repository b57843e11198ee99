package com.onarandombox.multiverseinventories.api;

import com.onarandombox.multiverseinventories.api.profile.WorldGroupProfile;

/**
 * Stand-in for Multiverse-Inventories' world group manager, not the real one: the names that
 * ZenneTix's MultiverseInventoriesHook looks up by reflection. One group, "default", holds every world.
 */
public class WorldGroupManager {

    private final WorldGroupProfile defaultGroup = new WorldGroupProfile("default");

    /**
     * Returns the group that shares a world's inventories.
     *
     * @param world the world's name
     * @return the group
     */
    public WorldGroupProfile getGroupForWorld(String world) {
        return defaultGroup;
    }
}
