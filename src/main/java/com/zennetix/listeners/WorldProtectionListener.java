package com.zennetix.listeners;

import com.zennetix.ZenneTix;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerDropItemEvent;

/**
 * Protects lobby worlds: no building, no player damage, no hunger loss and no item drops.
 * Registered only when protection.enabled is set.
 */
public class WorldProtectionListener implements Listener {

    /** Lets builders break and place blocks and drop items in the lobby. */
    private static final String ADMIN_PERMISSION = "zennetix.admin";

    private final ZenneTix plugin;

    public WorldProtectionListener(ZenneTix plugin) {
        this.plugin = plugin;
    }

    /**
     * Blocks breaking in lobby worlds for non-admins.
     *
     * @param event the event
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (isProtected(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    /**
     * Blocks placing in lobby worlds for non-admins.
     *
     * @param event the event
     */
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        if (isProtected(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    /**
     * Cancels all damage to players in lobby worlds.
     *
     * @param event the event
     */
    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player player && plugin.isLobbyWorld(player.getWorld().getName())) {
            event.setCancelled(true);
        }
    }

    /**
     * Cancels hunger loss in lobby worlds; eating still fills the bar.
     *
     * @param event the event
     */
    @EventHandler
    public void onFoodLevelChange(FoodLevelChangeEvent event) {
        if (event.getFoodLevel() < event.getEntity().getFoodLevel()
                && plugin.isLobbyWorld(event.getEntity().getWorld().getName())) {
            event.setCancelled(true);
        }
    }

    /**
     * Blocks item dropping in lobby worlds for non-admins.
     *
     * @param event the event
     */
    @EventHandler
    public void onDropItem(PlayerDropItemEvent event) {
        if (isProtected(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    private boolean isProtected(Player player) {
        return plugin.isLobbyWorld(player.getWorld().getName()) && !player.hasPermission(ADMIN_PERMISSION);
    }
}
