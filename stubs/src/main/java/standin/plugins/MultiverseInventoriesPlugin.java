package standin.plugins;

import com.onarandombox.multiverseinventories.api.WorldGroupManager;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Multiverse-Inventories plugin, not the real one: holds the world groups in memory
 * and offers getGroupManager, which ZenneTix's MultiverseInventoriesHook calls by reflection.
 */
public final class MultiverseInventoriesPlugin extends JavaPlugin {

    private final WorldGroupManager groupManager = new WorldGroupManager();

    /**
     * Returns the world group manager.
     *
     * @return the manager
     */
    public WorldGroupManager getGroupManager() {
        return groupManager;
    }
}
