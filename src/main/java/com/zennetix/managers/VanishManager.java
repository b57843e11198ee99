/*
 * Tracks hidden staff by UUID and applies or reverts the effects of being hidden: hiding from
 * other players, flight, night vision, tablist removal, fake join and quit broadcasts, and staff
 * notices. vanish and unvanish change the shared set first and check it on entry, so calling
 * either one twice does nothing the second time. Event handlers use the same set to hide vanished
 * players from anyone who joins later. They also cancel mob targeting, damage, hunger, item drops
 * and pickups for vanished players, and clean up when a vanished player quits. Config flags are
 * cached by loadConfig at construction and on reload, and an asynchronous timer reads them to send
 * the action bar.
 */
package com.zennetix.managers;

import com.zennetix.ZenneTix;
import com.zennetix.utils.MessageUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class VanishManager implements Listener {

    private final ZenneTix plugin;

    // Storage
    private final Set<UUID> vanishedPlayers = ConcurrentHashMap.newKeySet();

    // Config
    private boolean hideFromTablist;
    private boolean silentJoinQuit;
    private boolean enableFlight;
    private boolean nightVision;
    private boolean noTarget;
    private boolean noPickup;
    private boolean noDamage;
    private boolean noHunger;
    /**
     * The %player% placeholder is replaced with the player's name, and an empty string turns the
     * broadcast off.
     */
    private String fakeQuitMessage;
    private String fakeJoinMessage;
    private boolean showActionBar;
    /**
     * Kept as raw ampersand-coded text and colorized again on every timer run.
     */
    private String actionBarMessage;

    public VanishManager(ZenneTix plugin) {
        this.plugin = plugin;

        // Config must be loaded before the timer starts so the first run sees showActionBar and
        // the message set.
        loadConfig();
        startActionBarTask();
    }

    private void loadConfig() {
        ConfigManager config = plugin.getConfigManager();
        // Every key falls back to the default shown when absent; vanish.persist-on-rejoin is not
        // cached here but read on each join.
        this.hideFromTablist = config.getBoolean("vanish.hide-from-tablist", true);
        this.silentJoinQuit = config.getBoolean("vanish.silent-join-quit", true);
        this.enableFlight = config.getBoolean("vanish.enable-flight", true);
        this.nightVision = config.getBoolean("vanish.night-vision", true);
        this.noTarget = config.getBoolean("vanish.no-mob-target", true);
        this.noPickup = config.getBoolean("vanish.no-pickup", true);
        this.noDamage = config.getBoolean("vanish.no-damage", true);
        this.noHunger = config.getBoolean("vanish.no-hunger", true);
        this.fakeQuitMessage = config.getString("vanish.fake-quit-message", "&e%player% left the game");
        this.fakeJoinMessage = config.getString("vanish.fake-join-message", "&e%player% joined the game");
        this.showActionBar = config.getBoolean("vanish.action-bar.enabled", true);
        this.actionBarMessage = config.getString("vanish.action-bar.message", "&c&lVANISHED &7- You are invisible!");
    }

    /**
     * Start action bar task for vanished players
     */
    private void startActionBarTask() {
        // First run after 20 ticks, then every 30 ticks; at 20 ticks per second that is 1 second,
        // then every 1.5 seconds.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            // Checked on each run rather than once, so a reload that turns the action bar off or
            // on takes effect without restarting the task.
            if (!showActionBar) return;

            for (UUID uuid : vanishedPlayers) {
                Player player = Bukkit.getPlayer(uuid);
                if (player != null && player.isOnline()) {
                    Component message = MessageUtils.colorize(actionBarMessage);
                    player.sendActionBar(message);
                }
            }
        }, 20L, 30L); // Every 1.5 seconds (30 ticks)
    }

    // ===========================================
    // VANISH MANAGEMENT
    // ===========================================

    /**
     * Toggle vanish for a player
     */
    public boolean toggleVanish(Player player) {
        // Returns the new state: true when the player is now vanished, false when now visible.
        if (isVanished(player)) {
            unvanish(player);
            return false;
        } else {
            vanish(player);
            return true;
        }
    }

    /**
     * Vanish a player
     */
    public void vanish(Player player) {
        vanish(player, true);
    }

    /**
     * Vanish a player with optional notification
     */
    public void vanish(Player player, boolean sendMessage) {
        UUID uuid = player.getUniqueId();

        // Returning early keeps a second vanish from re-running effects and resending the fake
        // quit message and staff notice.
        if (vanishedPlayers.contains(uuid)) {
            return; // Already vanished
        }

        // Add to set
        vanishedPlayers.add(uuid);

        // Set metadata
        player.setMetadata("vanished", new FixedMetadataValue(plugin, true));

        // Hide from other players
        for (Player online : Bukkit.getOnlinePlayers()) {
            // Holders of zennetix.vanish.see keep seeing the player, and the player is skipped so
            // they are not hidden from themselves.
            if (!online.hasPermission("zennetix.vanish.see") && !online.equals(player)) {
                online.hidePlayer(plugin, player);
            }
        }

        // Enable flight
        if (enableFlight) {
            player.setAllowFlight(true);
            player.setFlying(true);
        }

        // Enable night vision
        if (nightVision) {
            // Integer.MAX_VALUE ticks makes the effect last until removed; amplifier 0 is level I,
            // and the two false flags mean not ambient and no particles.
            player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false));
        }

        // Hide from tablist
        if (hideFromTablist && plugin.getTablistManager() != null) {
            plugin.getTablistManager().hideFromTablist(player);
        }

        // Silent join/quit - send fake quit message
        if (silentJoinQuit && !fakeQuitMessage.isEmpty()) {
            // With the default text and a player named Steve, viewers get "&eSteve left the game"
            // colorized; staff with the see permission get the notifyStaff line instead.
            String message = fakeQuitMessage.replace("%player%", player.getName());
            for (Player online : Bukkit.getOnlinePlayers()) {
                if (!online.hasPermission("zennetix.vanish.see")) {
                    online.sendMessage(MessageUtils.colorize(message));
                }
            }
        }

        if (sendMessage) {
            player.sendMessage(MessageUtils.colorize(plugin.getConfigManager().getMessage("vanish.enabled")));
        }

        // Notify other staff
        notifyStaff(player, true);

        plugin.debug("Player " + player.getName() + " is now vanished");
    }

    /**
     * Unvanish a player
     */
    public void unvanish(Player player) {
        unvanish(player, true);
    }

    /**
     * Unvanish a player with optional notification
     */
    public void unvanish(Player player, boolean sendMessage) {
        UUID uuid = player.getUniqueId();

        // Returning early makes unvanish on a visible player a no-op, so no fake join message or
        // staff notice goes out.
        if (!vanishedPlayers.contains(uuid)) {
            return; // Not vanished
        }

        // Remove from set
        vanishedPlayers.remove(uuid);

        // Remove metadata
        player.removeMetadata("vanished", plugin);

        // Show to all players
        for (Player online : Bukkit.getOnlinePlayers()) {
            // Shows the player to every viewer, staff included, undoing each hidePlayer made at
            // vanish time or on join.
            online.showPlayer(plugin, player);
        }

        // Disable flight (if not in creative/spectator or has fly permission)
        if (enableFlight &&
                player.getGameMode() != GameMode.CREATIVE &&
                player.getGameMode() != GameMode.SPECTATOR &&
                !player.hasPermission("zennetix.fly")) {
            // Double jump in a lobby world keeps flight allowed, as at join
            player.setAllowFlight(plugin.isLobbyWorld(player.getWorld().getName())
                    && player.hasPermission("zennetix.doublejump")
                    && plugin.getConfigManager().getBoolean("movement.double-jump.enabled", true));
            // Flying is switched off even when double jump keeps flight allowed, so the player
            // falls to the ground.
            player.setFlying(false);
        }

        // Remove night vision
        if (nightVision) {
            player.removePotionEffect(PotionEffectType.NIGHT_VISION);
        }

        // Show in tablist
        if (hideFromTablist && plugin.getTablistManager() != null) {
            plugin.getTablistManager().showInTablist(player);
        }
        // Viewers whose player hider hides others keep doing so, after every show above
        if (plugin.getPlayerHiderManager() != null) {
            // Runs for each online player as the viewer, after the tablist restore, so the hider's
            // own hides are applied last.
            Bukkit.getOnlinePlayers().forEach(plugin.getPlayerHiderManager()::applyVisibility);
        }

        // Silent join/quit - send fake join message
        if (silentJoinQuit && !fakeJoinMessage.isEmpty()) {
            String message = fakeJoinMessage.replace("%player%", player.getName());
            for (Player online : Bukkit.getOnlinePlayers()) {
                if (!online.hasPermission("zennetix.vanish.see")) {
                    online.sendMessage(MessageUtils.colorize(message));
                }
            }
        }

        if (sendMessage) {
            player.sendMessage(MessageUtils.colorize(plugin.getConfigManager().getMessage("vanish.disabled")));
        }

        // Notify other staff
        notifyStaff(player, false);

        plugin.debug("Player " + player.getName() + " is no longer vanished");
    }

    /**
     * Notify staff about vanish state change
     */
    private void notifyStaff(Player player, boolean vanished) {
        // Staff see a red V prefix when the player vanishes and a green one when they reappear.
        String message = vanished
                ? "&7[&cV&7] &f" + player.getName() + " &7is now &cvanished"
                : "&7[&aV&7] &f" + player.getName() + " &7is now &avisible";

        for (Player staff : Bukkit.getOnlinePlayers()) {
            // The player who changed state is excluded, since they already get their own enabled
            // or disabled message.
            if (staff.hasPermission("zennetix.vanish.see") && !staff.equals(player)) {
                staff.sendMessage(MessageUtils.colorize(message));
            }
        }
    }

    // ===========================================
    // CHECKS
    // ===========================================

    /**
     * Check if player is vanished
     */
    public boolean isVanished(Player player) {
        return vanishedPlayers.contains(player.getUniqueId());
    }

    /**
     * Check if player is vanished by UUID
     */
    public boolean isVanished(UUID uuid) {
        return vanishedPlayers.contains(uuid);
    }

    /**
     * Get all vanished players
     */
    public Set<UUID> getVanishedPlayers() {
        // Read-only view backed by the live set, so callers see later vanish and unvanish changes
        // but cannot modify it.
        return Collections.unmodifiableSet(vanishedPlayers);
    }

    /**
     * Get vanished count
     */
    public int getVanishedCount() {
        return vanishedPlayers.size();
    }

    /**
     * Get real online count (excluding vanished)
     */
    public int getRealOnlineCount() {
        // Example: 10 players online with 2 UUIDs in the set gives 8.
        return Bukkit.getOnlinePlayers().size() - vanishedPlayers.size();
    }

    // ===========================================
    // EVENT HANDLERS
    // ===========================================

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Hide vanished players from this joining player (if they can't see them)
        if (!player.hasPermission("zennetix.vanish.see")) {
            for (UUID vanishedUUID : vanishedPlayers) {
                Player vanished = Bukkit.getPlayer(vanishedUUID);
                // Skips set entries with no online player.
                if (vanished != null) {
                    player.hidePlayer(plugin, vanished);
                }
            }
        }

        // Auto-vanish players with the auto permission when persistence is enabled
        if (plugin.getConfigManager().getBoolean("vanish.persist-on-rejoin", false)) {
            if (player.hasPermission("zennetix.vanish.auto")) {
                // Delayed 5 ticks after join; sendMessage is false, so the player gets no enabled
                // message, but staff are still notified and the other effects are applied.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    vanish(player, false);
                }, 5L);
            }
        }
    }

    /**
     * MONITOR runs after other priorities, so the quit message is cleared after any earlier
     * handler has set it.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        // Handle vanished player quit
        if (isVanished(player)) {
            // If silent join/quit is enabled, clear the quit message
            if (silentJoinQuit) {
                // A null quit message means the server broadcasts nothing for this quit.
                event.quitMessage(null);
            }
        }

        // Remove from set (cleanup). What vanish set on viewers and on the player is undone too,
        // or it would outlast the session untracked.
        if (vanishedPlayers.remove(player.getUniqueId())) {
            for (Player online : Bukkit.getOnlinePlayers()) {
                online.showPlayer(plugin, player);
            }
            // Same flight conditions as unvanish, but flight is turned off fully, with no
            // double-jump exception.
            if (enableFlight && player.getGameMode() != GameMode.CREATIVE
                    && player.getGameMode() != GameMode.SPECTATOR && !player.hasPermission("zennetix.fly")) {
                player.setAllowFlight(false);
                player.setFlying(false);
            }
            if (nightVision) {
                player.removePotionEffect(PotionEffectType.NIGHT_VISION);
            }
        }
    }

    /**
     * Prevent mobs from targeting vanished players
     */
    @EventHandler
    public void onEntityTarget(EntityTargetEvent event) {
        // Flags are read at each event, so a reload applies at once to players already vanished.
        if (!noTarget) return;

        if (event.getTarget() instanceof Player player) {
            if (isVanished(player)) {
                // Cancelling stops the mob from taking this player as its target.
                event.setCancelled(true);
            }
        }
    }

    /**
     * Prevent vanished players from taking damage
     */
    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (!noDamage) return;

        if (event.getEntity() instanceof Player player) {
            if (isVanished(player)) {
                // Any damage cause is cancelled for vanished players, including fall and void
                // damage.
                event.setCancelled(true);
            }
        }
    }

    /**
     * Prevent hunger loss for vanished players
     */
    @EventHandler
    public void onFoodLevelChange(FoodLevelChangeEvent event) {
        if (!noHunger) return;

        if (event.getEntity() instanceof Player player) {
            if (isVanished(player)) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Prevent vanished players from dropping items
     */
    @EventHandler
    public void onItemDrop(PlayerDropItemEvent event) {
        // Drops are gated by the no-pickup flag, the same one used for pickups.
        if (!noPickup) return;

        if (isVanished(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    /**
     * Prevent vanished players from picking up items
     */
    @EventHandler
    public void onItemPickup(PlayerPickupItemEvent event) {
        if (!noPickup) return;

        if (isVanished(event.getPlayer())) {
            // Cancelling leaves the item on the ground for others to take.
            event.setCancelled(true);
        }
    }

    // ===========================================
    // UTILITIES
    // ===========================================

    /**
     * Reload config
     */
    public void reload() {
        // Players already vanished keep the effects applied at that time, and a later unvanish
        // consults the reloaded flags when deciding what to undo.
        loadConfig();
    }

    /**
     * Unvanish all online vanished players
     */
    public void unvanishAll() {
        // Iterates over a copy because unvanish removes entries from the live set; UUIDs with no
        // online player are skipped and stay in the set.
        for (UUID uuid : new HashSet<>(vanishedPlayers)) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                // The player gets no disabled message, but staff notices and the fake join
                // broadcast still go out as usual.
                unvanish(player, false);
            }
        }
    }
}
