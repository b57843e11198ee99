package com.zennetix.hooks;

import com.zennetix.ZenneTix;

import java.lang.reflect.Method;
import java.util.logging.Level;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * MultiverseInventoriesHook - Coordinates with Multiverse-Inventories
 * 
 * Uses reflection to avoid hard dependency on MV-Inventories.
 */
public class MultiverseInventoriesHook {
    
    private final ZenneTix plugin;
    private Plugin mvInventories;
    private boolean enabled = false;
    
    // Reflection methods for Multiverse-Inventories
    private Method getGroupManagerMethod;
    /**
     * These are resolved once in setupHook. They are only used after isEnabled() passes, which
     * needs that setup to have finished.
     */
    private Method getGroupForWorldMethod;
    private Method getNameMethod;
    
    public MultiverseInventoriesHook(ZenneTix plugin) {
        this.plugin = plugin;
        setupHook();
    }
    
    /**
     * Setup hook with Multiverse-Inventories (using reflection)
     */
    private void setupHook() {
        Plugin mvPlugin = plugin.getServer().getPluginManager().getPlugin("Multiverse-Inventories");
        if (mvPlugin == null) {
            enabled = false;
            return;
        }
        
        try {
            // This stays set even if the reflection below fails. enabled is then false, so nothing
            // uses it.
            this.mvInventories = mvPlugin;
            
            // Get methods via reflection instead of casting to plugin types
            this.getGroupManagerMethod = mvInventories.getClass().getMethod("getGroupManager");
            
            // Get WorldGroupManager class for getGroupForWorld method
            Class<?> groupManagerClass = Class.forName("com.onarandombox.multiverseinventories.api.WorldGroupManager");
            // Groups are looked up by world name, not by the World object.
            this.getGroupForWorldMethod = groupManagerClass.getMethod("getGroupForWorld", String.class);
            
            // Get WorldGroupProfile class for getName method
            Class<?> profileClass = Class.forName("com.onarandombox.multiverseinventories.api.profile.WorldGroupProfile");
            this.getNameMethod = profileClass.getMethod("getName");
            
            this.enabled = true;
            plugin.log(Level.INFO, "  ✓ Hooked into Multiverse-Inventories (via reflection)");
            plugin.log(Level.INFO, "  ℹ Lobby worlds managed by ZenneTix, others by MV-Inventories");
        } catch (Exception e) {
            plugin.log(Level.WARNING, "Multiverse-Inventories found but reflection hook failed: " + e.getMessage());
            enabled = false;
        }
    }
    
    /**
     * Check if Multiverse-Inventories is enabled
     */
    public boolean isEnabled() {
        // The plugin's own enabled state is re-checked on each call, so a later disable of
        // Multiverse-Inventories turns this hook off too.
        return enabled && mvInventories != null && mvInventories.isEnabled();
    }
    
    /**
     * Check if a player is in a lobby world
     */
    public boolean isInLobbyWorld(Player player) {
        return plugin.isLobbyWorld(player.getWorld().getName());
    }
    
    /**
     * Determine if we should manage a player's inventory
     * Returns true if we should handle it, false if Multiverse-Inventories should handle it
     */
    public boolean shouldManageInventory(Player player) {
        // Without Multiverse-Inventories, every world's inventory is managed here. With it, only
        // lobby worlds are.
        if (!isEnabled()) {
            // If MV-Inventories not available, always manage
            return true;
        }
        
        // Always manage our own lobby worlds
        if (isInLobbyWorld(player)) {
            return true;
        }
        
        // For non-lobby worlds, let Multiverse-Inventories handle it
        return false;
    }
    
    /**
     * Check if a world is in MV-Inventories management (via reflection)
     */
    public boolean isManagingWorld(World world) {
        if (!isEnabled()) {
            return false;
        }
        
        try {
            Object groupManager = getGroupManagerMethod.invoke(mvInventories);
            Object profile = getGroupForWorldMethod.invoke(groupManager, world.getName());
            // A non-null profile means the world belongs to some group.
            return profile != null;
        } catch (Exception e) {
            plugin.debug("Error checking MV-Inventories world: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Get the MV-Inventories group name for a world (via reflection)
     */
    public String getGroupName(World world) {
        if (!isEnabled()) {
            return null;
        }
        
        try {
            Object groupManager = getGroupManagerMethod.invoke(mvInventories);
            Object profile = getGroupForWorldMethod.invoke(groupManager, world.getName());
            if (profile == null) {
                return null;
            }
            // If getName returns something other than a String, the cast throws and the catch
            // returns null.
            return (String) getNameMethod.invoke(profile);
        } catch (Exception e) {
            plugin.debug("Error getting MV-Inventories group name: " + e.getMessage());
            return null;
        }
    }
    
    /**
     * Check if two worlds share inventories via MV-Inventories (via reflection)
     */
    public boolean shareInventory(World world1, World world2) {
        if (!isEnabled()) {
            return false;
        }
        
        String group1 = getGroupName(world1);
        String group2 = getGroupName(world2);
        
        // Worlds with no group never count as sharing, even when both are ungrouped.
        return group1 != null && group2 != null && group1.equals(group2);
    }
    
    /**
     * Get the Multiverse-Inventories plugin instance
     */
    public Plugin getMultiverseInventories() {
        return mvInventories;
    }
}
