/*
 * Moves players to a configured lobby spawn and prepares them there when they join, respawn or
 * enter a lobby world, and tears that state down when they leave the lobby or quit. Join and
 * respawn add the player to movedToLobby before the move and apply the lobby features in a task 10
 * ticks later. The world-change handler skips players in that set, so the features are not applied
 * twice, and otherwise schedules its own pass 5 ticks after a player enters a lobby world. Every
 * message, title and broadcast goes through applyPlaceholders, and each setting is read from
 * config at call time with a built-in default.
 */
package com.zennetix.listeners;

import com.zennetix.ZenneTix;
import com.zennetix.gui.GadgetMenuGUI;
import com.zennetix.managers.PlayerPreferences;
import com.zennetix.utils.MessageUtils;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.meta.FireworkMeta;

public class JoinQuitListener implements Listener {

    /**
     * Supplies config, managers and hooks, and owns every task this listener schedules.
     */
    private final ZenneTix plugin;
    // Players whose join or respawn moves them to the lobby and applies its features itself, so
    // the world change that move fires does not apply them again
    private final Set<UUID> movedToLobby = new HashSet<>();

    public JoinQuitListener(ZenneTix plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGHEST runs after lower priorities, so the join message set here overrides theirs; only
     * MONITOR listeners run later.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Read before the teleport and captured by the delayed task, which passes it on so
        // first-join extras come only from this path.
        boolean isFirstJoin = !player.hasPlayedBefore();

        // Handle join message FIRST
        if (plugin.getConfigManager().getBoolean("join.message.enabled", true)) {
            String joinMessage = plugin.getConfigManager().getString("join.message.format",
                "&8[&a+&8] &7%player% joined the server");
            joinMessage = applyPlaceholders(joinMessage, player);
            event.joinMessage(MessageUtils.colorize(joinMessage));
        } else if (plugin.getConfigManager().getBoolean("join.message.silent", false)) {
            event.joinMessage(null);
        }

        // Check vanish
        if (plugin.getVanishManager() != null && plugin.getVanishManager().isVanished(player)) {
            // This runs after the format step, so a vanished player is never announced, even when
            // a custom message is enabled.
            event.joinMessage(null);
        }

        // Teleport to lobby spawn immediately if enabled
        boolean teleportedToLobby = false;
        if (plugin.getConfigManager().getBoolean("join.teleport-to-spawn", true)) {
            // A null result means no spawn is saved under "spawn"; the player then stays where
            // they logged in.
            Location spawn = plugin.getConfigManager().deserializeLocation(
                plugin.getConfigManager().getConfig(), "spawn");
            if (spawn != null) {
                plugin.debug("Teleporting " + player.getName() + " to lobby spawn on join");
                // The player is added before teleporting, so the world-change event caused by this
                // move already finds them in the set and leaves the features to the delayed task.
                movedToLobby.add(player.getUniqueId());
                player.teleport(spawn);
                teleportedToLobby = true;
            } else {
                plugin.getLogger().warning("Spawn location not set! Use /setlobby to configure.");
            }
        }

        // Capture final value for lambda
        final boolean didTeleport = teleportedToLobby;

        // Delay lobby features to ensure world is loaded
        // Use 10 ticks (0.5 seconds) to ensure world switch is complete
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The player is removed before the online check, so someone who quits within the 10
            // ticks does not stay in the set.
            movedToLobby.remove(player.getUniqueId());
            if (!player.isOnline()) return;
            
            String currentWorld = player.getWorld().getName();
            plugin.debug("Processing lobby join for " + player.getName() + " in world: " + currentWorld);
            plugin.debug("Teleported to lobby: " + didTeleport + ", Is lobby world: " + plugin.isLobbyWorld(currentWorld));
            
            // Apply lobby features if we teleported OR if we're already in lobby world
            if (didTeleport || plugin.isLobbyWorld(currentWorld)) {
                applyLobbyFeatures(player, isFirstJoin);
            }
        }, 10L);
    }
    
    /**
     * Apply all lobby features to a player
     */
    private void applyLobbyFeatures(Player player, boolean isFirstJoin) {
        plugin.debug("Applying lobby features to " + player.getName());
        
        // ALWAYS clear inventory when in lobby world
        player.getInventory().clear();
        // A null array empties all armor slots, which clear() on the main inventory does not
        // cover.
        player.getInventory().setArmorContents(null);
        plugin.debug("Cleared inventory for " + player.getName() + " (in lobby world)");

        // Set gamemode
        if (plugin.getConfigManager().getBoolean("join.gamemode.enabled", true)) {
            String mode = plugin.getConfigManager().getString("join.gamemode.mode", "ADVENTURE");
            try {
                // The name is upper-cased, so "creative" works; an unknown name falls back to
                // ADVENTURE instead of leaving the mode unchanged.
                GameMode gameMode = GameMode.valueOf(mode.toUpperCase());
                player.setGameMode(gameMode);
            } catch (IllegalArgumentException e) {
                player.setGameMode(GameMode.ADVENTURE);
            }
        }

        // Heal player
        if (plugin.getConfigManager().getBoolean("join.heal", true)) {
            player.setHealth(player.getMaxHealth());
            // 20 is a full food bar; fire ticks are zeroed so a player who arrives burning stops
            // taking damage.
            player.setFoodLevel(20);
            player.setSaturation(20f);
            player.setFireTicks(0);
        }

        // Clear potion effects
        if (plugin.getConfigManager().getBoolean("join.clear-effects", true)) {
            player.getActivePotionEffects().forEach(effect -> 
                player.removePotionEffect(effect.getType()));
        }

        // Give lobby items AFTER inventory is cleared, with a slight delay
        if (plugin.getConfigManager().getBoolean("items.enabled", true)) {
            // Only if the player is still in a lobby world by then
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (player.isOnline() && plugin.isLobbyWorld(player.getWorld().getName())) {
                    plugin.debug("Giving lobby items to " + player.getName());
                    plugin.getLobbyItemManager().giveItems(player);
                    // A saved player hider state gets its own item over the configured one
                    if (plugin.getPlayerHiderManager() != null) {
                        plugin.getPlayerHiderManager().restoreSavedItem(player);
                    }
                }
            }, 3L);
        }

        // Send MOTD
        if (plugin.getConfigManager().getBoolean("join.motd.enabled", true)) {
            sendMOTD(player);
        }

        // Send title
        if (plugin.getConfigManager().getBoolean("join.title.enabled", true)) {
            sendTitle(player);
        }

        // Play sound
        if (plugin.getConfigManager().getBoolean("join.sound.enabled", true)) {
            playJoinSound(player);
        }

        // Spawn firework
        if (plugin.getConfigManager().getBoolean("join.firework.enabled", false)) {
            // This is separate from the first-join firework, so a first join with both options on
            // spawns two fireworks.
            spawnFirework(player);
        }

        // Create scoreboard
        if (plugin.getScoreboardManager() != null) {
            // The scoreboard is created again on every pass, including each respawn to the lobby.
            plugin.getScoreboardManager().createScoreboard(player);
        }

        // Setup tablist
        if (plugin.getTablistManager() != null) {
            plugin.getTablistManager().setupPlayer(player);
        }

        // Enable double jump if available
        if (plugin.getConfigManager().getBoolean("movement.double-jump.enabled", true) &&
            player.hasPermission("zennetix.doublejump")) {
            // Flight is only ever enabled here; it is taken away in handleLobbyLeave.
            player.setAllowFlight(true);
        }

        // First join extras
        if (isFirstJoin) {
            // Runs after all other features, so a first-join broadcast follows this player's own
            // MOTD and title.
            handleFirstJoin(player);
        }
    }
    
    /**
     * Handle player joining lobby world
     */
    private void handleLobbyJoin(Player player) {
        // The world is checked again because this runs 5 ticks after the change, and the player
        // may have moved on by then.
        if (!plugin.isLobbyWorld(player.getWorld().getName())) return;
        
        // false is passed because world changes never count as a first join.
        applyLobbyFeatures(player, false);
    }

    /**
     * Broadcasts to every online player, optionally spawns a firework, then runs the configured
     * console commands in list order.
     */
    private void handleFirstJoin(Player player) {
        // First join broadcast
        if (plugin.getConfigManager().getBoolean("join.first-join.enabled", true)) {
            String message = plugin.getConfigManager().getString("join.first-join.message",
                "&6&l\u2605 &eWelcome &f%player% &eto the server for the first time! &6&l\u2605");
            message = applyPlaceholders(message, player);
            Bukkit.broadcast(MessageUtils.colorize(message));
        }

        // First join firework
        if (plugin.getConfigManager().getBoolean("join.first-join.firework", true)) {
            spawnFirework(player);
        }

        // First join commands
        List<String> commands = plugin.getConfigManager().getStringList("join.first-join.commands");
        // An empty or missing list runs nothing. Only %player% is replaced in commands, with the
        // plain name; other tokens are not expanded.
        for (String command : commands) {
            command = command.replace("%player%", player.getName());
            // Commands run as the console sender, so they are not limited by the player's
            // permissions.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
        }
    }

    private void teleportToSpawn(Player player) {
        // Uses the same spawn lookup as join and respawn, but when no spawn is set it does nothing
        // and logs no warning.
        Location spawn = plugin.getConfigManager().deserializeLocation(
            plugin.getConfigManager().getConfig(), "spawn");
        if (spawn != null) {
            player.teleport(spawn);
        }
    }

    private void sendMOTD(Player player) {
        List<String> messages = plugin.getConfigManager().getStringList("join.motd.messages");
        // An empty list, including a missing key, falls back to these lines. %server_name% is not
        // one of the built-in tokens, so its replacement depends on the external placeholder hook.
        if (messages.isEmpty()) {
            messages = List.of(
                "&7",
                "&6&l\u2605 &eWelcome to &6%server_name%&e! &6&l\u2605",
                "&7",
                "&7Online Players: &f%server_online%",
                "&7Your Rank: &f%vault_prefix%",
                "&7"
            );
        }

        // Blank lines before and after the block set the MOTD apart from other chat.
        player.sendMessage(Component.empty());
        for (String message : messages) {
            message = applyPlaceholders(message, player);
            player.sendMessage(MessageUtils.colorize(message));
        }
        player.sendMessage(Component.empty());
    }

    private void sendTitle(Player player) {
        String titleText = plugin.getConfigManager().getString("join.title.title", "&6&lWELCOME");
        String subtitleText = plugin.getConfigManager().getString("join.title.subtitle", "&7%player_name%");

        // The durations are in ticks; with the defaults 10, 40 and 10 they become 500 ms, 2000 ms
        // and 500 ms below.
        int fadeIn = plugin.getConfigManager().getInt("join.title.fade-in", 10);
        int stay = plugin.getConfigManager().getInt("join.title.stay", 40);
        int fadeOut = plugin.getConfigManager().getInt("join.title.fade-out", 10);

        titleText = applyPlaceholders(titleText, player);
        subtitleText = applyPlaceholders(subtitleText, player);

        // Each tick is 50 ms; the long literal makes the multiplication happen in long arithmetic.
        Title.Times times = Title.Times.times(
            Duration.ofMillis(fadeIn * 50L),
            Duration.ofMillis(stay * 50L),
            Duration.ofMillis(fadeOut * 50L)
        );

        Title title = Title.title(
            MessageUtils.colorize(titleText),
            MessageUtils.colorize(subtitleText),
            times
        );

        player.showTitle(title);
    }

    private void playJoinSound(Player player) {
        String soundName = plugin.getConfigManager().getString("join.sound.sound", "ENTITY_PLAYER_LEVELUP");
        // Config doubles are narrowed to float, which is what playSound takes.
        float volume = (float) plugin.getConfigManager().getDouble("join.sound.volume", 1.0);
        float pitch = (float) plugin.getConfigManager().getDouble("join.sound.pitch", 1.0);

        try {
            // The name must match a Sound constant after upper-casing, such as
            // "entity_player_levelup"; an invalid name plays nothing and is only logged at debug
            // level.
            Sound sound = Sound.valueOf(soundName.toUpperCase());
            player.playSound(player.getLocation(), sound, volume, pitch);
        } catch (IllegalArgumentException e) {
            plugin.debug("Invalid join sound: " + soundName);
        }
    }

    private void spawnFirework(Player player) {
        Location loc = player.getLocation();
        // The rocket is spawned at the player's feet first, then its meta is read, changed and
        // written back below.
        Firework firework = player.getWorld().spawn(loc, Firework.class);
        FireworkMeta meta = firework.getFireworkMeta();

        // Get colors from config
        List<String> colorNames = plugin.getConfigManager().getStringList("join.firework.colors");
        if (colorNames.isEmpty()) {
            colorNames = List.of("RED", "ORANGE", "YELLOW");
        }
        // Each name maps to exactly one color, with unknown names becoming white, so ["RED",
        // "PINK"] yields red and white.
        Color[] colors = colorNames.stream()
            .map(this::parseColor)
            .toArray(Color[]::new);

        // Get fade colors
        List<String> fadeColorNames = plugin.getConfigManager().getStringList("join.firework.fade-colors");
        if (fadeColorNames.isEmpty()) {
            fadeColorNames = List.of("WHITE", "YELLOW");
        }
        Color[] fadeColors = fadeColorNames.stream()
            .map(this::parseColor)
            .toArray(Color[]::new);

        // Get type
        String typeStr = plugin.getConfigManager().getString("join.firework.type", "BALL_LARGE");
        FireworkEffect.Type type;
        try {
            // An unknown or misspelt type falls back to BALL_LARGE rather than stopping the spawn.
            type = FireworkEffect.Type.valueOf(typeStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            type = FireworkEffect.Type.BALL_LARGE;
        }

        // Build effect
        FireworkEffect effect = FireworkEffect.builder()
            .withColor(colors)
            .withFade(fadeColors)
            .with(type)
            .trail(plugin.getConfigManager().getBoolean("join.firework.trail", true))
            .flicker(plugin.getConfigManager().getBoolean("join.firework.flicker", true))
            .build();

        meta.addEffect(effect);
        // Power comes from config and defaults to 1; it is only set on the meta written back on
        // the next line.
        meta.setPower(plugin.getConfigManager().getInt("join.firework.power", 1));
        firework.setFireworkMeta(meta);

        // Detonate almost immediately if configured
        if (plugin.getConfigManager().getBoolean("join.firework.instant", false)) {
            // With instant on, the rocket explodes 2 ticks after spawning, near the player;
            // otherwise it flies according to its power.
            Bukkit.getScheduler().runTaskLater(plugin, firework::detonate, 2L);
        }
    }

    /**
     * Matching ignores case and covers seventeen names; anything else, including an empty string,
     * becomes white.
     */
    private Color parseColor(String name) {
        return switch (name.toUpperCase()) {
            case "RED" -> Color.RED;
            case "ORANGE" -> Color.ORANGE;
            case "YELLOW" -> Color.YELLOW;
            case "GREEN" -> Color.GREEN;
            case "LIME" -> Color.LIME;
            case "AQUA" -> Color.AQUA;
            case "BLUE" -> Color.BLUE;
            case "PURPLE" -> Color.PURPLE;
            case "FUCHSIA" -> Color.FUCHSIA;
            case "WHITE" -> Color.WHITE;
            case "GRAY" -> Color.GRAY;
            case "BLACK" -> Color.BLACK;
            case "SILVER" -> Color.SILVER;
            case "MAROON" -> Color.MAROON;
            case "NAVY" -> Color.NAVY;
            case "OLIVE" -> Color.OLIVE;
            case "TEAL" -> Color.TEAL;
            default -> Color.WHITE;
        };
    }

    /**
     * Uses the same message precedence and vanish override as the join handler, then releases the
     * per-player state.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        // Handle leave message
        if (plugin.getConfigManager().getBoolean("quit.message.enabled", true)) {
            String quitMessage = plugin.getConfigManager().getString("quit.message.format",
                "&8[&c-&8] &7%player% left the server");
            quitMessage = applyPlaceholders(quitMessage, player);
            event.quitMessage(MessageUtils.colorize(quitMessage));
        } else if (plugin.getConfigManager().getBoolean("quit.message.silent", false)) {
            event.quitMessage(null);
        }

        // Check vanish
        if (plugin.getVanishManager() != null && plugin.getVanishManager().isVanished(player)) {
            event.quitMessage(null);
        }

        // No manual inventory saving here - left to MV-Inventories
        plugin.debug("Player quit: " + player.getName() + " - MV-Inventories will save inventory");

        // Clean up
        cleanup(player);
    }

    /**
     * Each manager call is guarded by a null check. The gadget and preference calls are static,
     * keyed by UUID, and run unconditionally.
     */
    private void cleanup(Player player) {
        // Remove scoreboard
        if (plugin.getScoreboardManager() != null) {
            plugin.getScoreboardManager().removeScoreboard(player);
        }

        // Remove tablist
        if (plugin.getTablistManager() != null) {
            plugin.getTablistManager().cleanupPlayer(player);
        }

        // Clean up movement data
        if (plugin.getMovementManager() != null) {
            plugin.getMovementManager().cleanup(player);
        }

        // Clean up player hider
        if (plugin.getPlayerHiderManager() != null) {
            plugin.getPlayerHiderManager().cleanup(player);
        }

        // Remove from any open menus
        if (plugin.getMenuManager() != null) {
            plugin.getMenuManager().removeFromMenu(player);
        }

        // Gadget tasks stop and gadget armor goes back before the player's data is saved
        GadgetMenuGUI.clearActiveTasks(player.getUniqueId());

        // Saves the player's settings and drops them from the cache
        PlayerPreferences.remove(player.getUniqueId());
    }

    /**
     * Handle world changes - handles lobby feature application/removal
     * MV-Inventories handles the actual inventory management
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldChange(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        String fromWorld = event.getFrom().getName();
        // The event fires after the move, so the player's current world is the destination.
        String toWorld = player.getWorld().getName();
        boolean wasInLobby = plugin.isLobbyWorld(fromWorld);
        boolean isInLobby = plugin.isLobbyWorld(toWorld);

        plugin.debug("World change: " + fromWorld + " -> " + toWorld + " (wasLobby: " + wasInLobby + ", isLobby: " + isInLobby + ")");

        // Entering lobby - apply lobby features after a delay, unless join or respawn does
        if (!wasInLobby && isInLobby && !movedToLobby.contains(player.getUniqueId())) {
            plugin.debug("Entering lobby world - will apply lobby features");
            // Delay to ensure everything is ready
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (!player.isOnline()) return;
                handleLobbyJoin(player);
            }, 5L);
        }
        
        // Leaving lobby
        if (wasInLobby && !isInLobby) {
            plugin.debug("Leaving lobby world - MV-Inventories will handle inventory");
            handleLobbyLeave(player);
        }

        // Moving between non-lobby worlds - no action
        if (!wasInLobby && !isInLobby) {
            plugin.debug("Moving between non-lobby worlds - no action (MV-Inventories handles it)");
        }
        
        // Moving between lobby worlds
        if (wasInLobby && isInLobby) {
            plugin.debug("Moving between lobby worlds - refreshing lobby features");
            // Refresh scoreboard for new lobby world
            if (plugin.getScoreboardManager() != null) {
                // Only the scoreboard is rebuilt between lobby worlds; the inventory, items and
                // other features are not applied again.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (player.isOnline()) {
                        plugin.getScoreboardManager().createScoreboard(player);
                    }
                }, 5L);
            }
        }
    }
    
    /**
     * Handle player leaving lobby world
     */
    private void handleLobbyLeave(Player player) {
        // Only the scoreboard is removed here; the tablist stays set up until the player quits.
        plugin.debug("Player " + player.getName() + " leaving lobby world");
        
        // Remove scoreboard
        if (plugin.getScoreboardManager() != null) {
            plugin.getScoreboardManager().removeScoreboard(player);
        }
        
        // DO NOT clear inventory here - left to MV-Inventories
        plugin.debug("NOT clearing inventory - MV-Inventories will handle world switch");
        
        // Disable lobby-specific features
        if (!player.hasPermission("zennetix.fly") && 
            player.getGameMode() != GameMode.CREATIVE && 
            player.getGameMode() != GameMode.SPECTATOR) {
            player.setAllowFlight(false);
            player.setFlying(false);
        }
    }

    /**
     * Runs at MONITOR, after other listeners have chosen a respawn location, and replaces that
     * location with the lobby spawn.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        // Read from the player while the respawn event runs, before they are moved, so it names
        // the world where they died.
        String deathWorld = player.getWorld().getName();
        
        plugin.debug("Player " + player.getName() + " respawn detected, died in world: " + deathWorld);
        
        // Check if lobby respawn is enabled
        if (!plugin.getConfigManager().getBoolean("respawn.teleport-to-lobby", true)) {
            plugin.debug("Respawn to lobby is disabled in config");
            return;
        }

        // Get lobby spawn location
        Location spawn = plugin.getConfigManager().deserializeLocation(
            plugin.getConfigManager().getConfig(), "spawn");
        if (spawn == null) {
            plugin.getLogger().warning("Lobby spawn not set! Use /setlobby");
            return;
        }
        
        // Check if death world is excluded
        List<String> excludedWorlds = plugin.getConfigManager().getStringList("respawn.excluded-worlds");
        // World names must match exactly, including case; an empty or missing list excludes no
        // world.
        if (excludedWorlds.contains(deathWorld)) {
            plugin.debug("World " + deathWorld + " is excluded from lobby respawn");
            return;
        }
        
        plugin.debug("Setting respawn location to lobby spawn for " + player.getName());

        // Set respawn location
        event.setRespawnLocation(spawn);
        // The player is marked so the world change that the respawn causes does not schedule a
        // second pass; the delayed task removes the mark.
        movedToLobby.add(player.getUniqueId());
        
        // Re-apply lobby features after respawn with delay
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            movedToLobby.remove(player.getUniqueId());
            if (player.isOnline()) {
                applyLobbyFeatures(player, false);
            }
        }, 10L);
    }

    /**
     * Runs replacements in order: built-in tokens, then prefix, suffix and group when that hook
     * exists, then the external placeholder hook on what is left. For example, "&7%player% joined"
     * for Steve becomes "&7Steve joined". "%player%" is not part of "%player_name%", so the two
     * tokens never interfere.
     */
    private String applyPlaceholders(String text, Player player) {
        text = text.replace("%player%", player.getName());
        text = text.replace("%player_name%", player.getName());
        text = text.replace("%player_displayname%", MessageUtils.toLegacy(player.displayName()));
        // The online count is read when this is called, so it reflects the server at that moment.
        text = text.replace("%server_online%", String.valueOf(Bukkit.getOnlinePlayers().size()));
        text = text.replace("%server_max%", String.valueOf(Bukkit.getMaxPlayers()));

        // Apply Vault placeholders
        if (plugin.hasVault()) {
            String prefix = plugin.getVaultHook().getPrefix(player);
            String suffix = plugin.getVaultHook().getSuffix(player);
            String group = plugin.getVaultHook().getPrimaryGroup(player);
            // A null value from the hook becomes an empty string, so the token is removed instead
            // of printing "null".
            text = text.replace("%vault_prefix%", prefix != null ? prefix : "");
            text = text.replace("%vault_suffix%", suffix != null ? suffix : "");
            text = text.replace("%vault_group%", group != null ? group : "");
        }

        // Apply PAPI placeholders
        if (plugin.hasPlaceholderAPI()) {
            // This runs last, so the hook only sees tokens that the built-in replacements left.
            text = plugin.getPlaceholderAPIHook().setPlaceholders(player, text);
        }

        return text;
    }
}
