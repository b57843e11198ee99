/*
 * Checks once, in the constructor, whether the Floodgate plugin is present and keeps its API
 * handle, so other code can ask whether a player or UUID belongs to a Bedrock client. If Floodgate
 * is missing or setup throws, the hook stays disabled and every query returns false instead of
 * failing.
 */
package com.zennetix.hooks;

import com.zennetix.ZenneTix;

import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.geysermc.floodgate.api.FloodgateApi;

public class FloodgateHook {
    
    private final ZenneTix plugin;
    private FloodgateApi floodgateApi;
    private boolean enabled = false;
    
    public FloodgateHook(ZenneTix plugin) {
        this.plugin = plugin;
        initialize();
    }
    
    private void initialize() {
        try {
            // The plugin is looked up by the name "floodgate" before the API is touched.
            if (plugin.getServer().getPluginManager().getPlugin("floodgate") == null) {
                plugin.log(Level.INFO, "  ○ Floodgate not found - Bedrock Forms disabled");
                return;
            }
            
            floodgateApi = FloodgateApi.getInstance();
            enabled = true;
            plugin.log(Level.INFO, "  ✓ Hooked into Floodgate (Bedrock Forms enabled)");
            
        } catch (Exception e) {
            plugin.log(Level.WARNING, "  ✗ Failed to hook Floodgate: " + e.getMessage());
            enabled = false;
        }
    }
    
    public boolean isEnabled() {
        // Both the flag and the handle must be set for the hook to count as enabled.
        return enabled && floodgateApi != null;
    }
    
    public boolean isBedrockPlayer(Player player) {
        if (!enabled || floodgateApi == null) {
            return false;
        }
        
        // Exceptions from the API are logged at debug level and treated as a non-Bedrock player.
        try {
            return floodgateApi.isFloodgatePlayer(player.getUniqueId());
        } catch (Exception e) {
            plugin.debug("Error checking if player is Bedrock: " + e.getMessage());
            return false;
        }
    }
    
    public boolean isBedrockPlayer(UUID uuid) {
        if (!enabled || floodgateApi == null) {
            return false;
        }
        
        try {
            // Unlike the Player overload, this UUID overload returns false on error without
            // logging.
            return floodgateApi.isFloodgatePlayer(uuid);
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Returns null when the hook never connected.
     */
    public FloodgateApi getApi() {
        return floodgateApi;
    }
}
