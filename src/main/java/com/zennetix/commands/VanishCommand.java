/*
 * Handles the /vanish command and its tab completion by turning arguments into calls on the
 * plugin's vanish manager. onCommand refuses everything while getVanishManager returns null.
 * Otherwise it sends a known first argument to a subcommand handler, treats any other first
 * argument as an online player name to toggle, and with no arguments toggles the sender. The on,
 * off, toggle and status handlers share getTarget, which picks the player from the second argument
 * or falls back to the sender, and hasPermission, which requires zennetix.vanish for oneself and
 * zennetix.vanish.others for anyone else. Every state change ends in playVanishSound, which reads
 * its on/off switch and sound names from configuration.
 */
package com.zennetix.commands;

import com.zennetix.ZenneTix;
import com.zennetix.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Command to toggle vanish mode
 */
public class VanishCommand implements CommandExecutor, TabCompleter {
    
    /**
     * Read afresh on every call, so the vanish and config managers are looked up each time rather
     * than cached here.
     */
    private final ZenneTix plugin;
    
    public VanishCommand(ZenneTix plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, 
                            @NotNull String label, @NotNull String[] args) {
        
        // Checked before any argument is read, so no handler below can reach a null vanish
        // manager.
        if (plugin.getVanishManager() == null) {
            sender.sendMessage(MessageUtils.colorize("&cVanish system is not enabled!"));
            return true;
        }
        
        // Handle subcommands
        if (args.length > 0) {
            // Lowercased only for matching, so "LIST" and "list" dispatch alike; the player lookup
            // in the default branch still uses the raw args[0].
            String subCommand = args[0].toLowerCase();
            
            switch (subCommand) {
                case "list":
                    return handleList(sender);
                case "on":
                    return handleOn(sender, args);
                case "off":
                    return handleOff(sender, args);
                case "toggle":
                    return handleToggle(sender, args);
                case "status":
                    return handleStatus(sender, args);
                default:
                    // Try to toggle for a specific player
                    Player target = Bukkit.getPlayer(args[0]);
                    // The name lookup runs only when no subcommand matched, so a player whose name
                    // is "list", "on", "off", "toggle" or "status" cannot be toggled this way and
                    // needs /vanish toggle <name> instead.
                    if (target != null) {
                        return handleToggleOther(sender, target);
                    }
                    // A name that matches no online player toggles no one, the sender included
                    sender.sendMessage(MessageUtils.colorize(
                        plugin.getConfigManager().getMessage("player-not-found").replace("%player%", args[0])));
                    return true;
            }
        }
        
        // Default: toggle for sender
        if (sender instanceof Player player) {
            // Only this no-argument path checks the base permission inline; every subcommand does
            // its own check in its handler.
            if (!sender.hasPermission("zennetix.vanish")) {
                sender.sendMessage(MessageUtils.colorize(
                    plugin.getConfigManager().getMessage("no-permission")));
                return true;
            }
            
            // The returned flag is treated as the new state, true meaning now vanished, and it
            // picks which sound plays.
            boolean vanished = plugin.getVanishManager().toggleVanish(player);
            playVanishSound(player, vanished);
            return true;
        }
        
        // Reached only by the console with no arguments.
        sender.sendMessage(MessageUtils.colorize("&cUsage: /vanish <player|list|on|off>"));
        return true;
    }
    
    /**
     * Handle /vanish list
     */
    private boolean handleList(CommandSender sender) {
        if (!sender.hasPermission("zennetix.vanish.list")) {
            sender.sendMessage(MessageUtils.colorize(
                plugin.getConfigManager().getMessage("no-permission")));
            return true;
        }
        
        // Holds UUIDs, so the set can include vanished players who are no longer online.
        Set<UUID> vanishedPlayers = plugin.getVanishManager().getVanishedPlayers();
        
        if (vanishedPlayers.isEmpty()) {
            sender.sendMessage(MessageUtils.colorize("&7No players are currently vanished."));
            return true;
        }
        
        // The count is the size of the whole set, while the loop below prints only players Bukkit
        // still finds online, so fewer lines than the count can appear.
        sender.sendMessage(MessageUtils.colorize("&6Vanished Players (" + vanishedPlayers.size() + "):"));
        
        for (UUID uuid : vanishedPlayers) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                String world = player.getWorld().getName();
                sender.sendMessage(MessageUtils.colorize("&7- &f" + player.getName() + " &7(in " + world + ")"));
            }
        }
        
        return true;
    }
    
    /**
     * Handle /vanish on [player]
     */
    private boolean handleOn(CommandSender sender, String[] args) {
        // Index 1 because args[0] is the subcommand word, e.g. ["on", "Steve"] targets Steve and
        // ["on"] targets the sender.
        Player target = getTarget(sender, args, 1);
        if (target == null) return true;
        
        // Runs after target resolution because the permission needed depends on whether the target
        // is the sender.
        if (!hasPermission(sender, target)) return true;
        
        // Stops here so an already vanished player gets no second vanish call and no sound.
        if (plugin.getVanishManager().isVanished(target)) {
            if (target.equals(sender)) {
                sender.sendMessage(MessageUtils.colorize("&cYou are already vanished!"));
            } else {
                sender.sendMessage(MessageUtils.colorize("&c" + target.getName() + " is already vanished!"));
            }
            return true;
        }
        
        plugin.getVanishManager().vanish(target);
        playVanishSound(target, true);
        
        // Only actions on another player get a confirmation line here.
        if (!target.equals(sender)) {
            sender.sendMessage(MessageUtils.colorize("&aVanished &f" + target.getName() + "&a!"));
        }
        
        return true;
    }
    
    /**
     * Handle /vanish off [player]
     */
    private boolean handleOff(CommandSender sender, String[] args) {
        Player target = getTarget(sender, args, 1);
        if (target == null) return true;
        
        if (!hasPermission(sender, target)) return true;
        
        // Mirrors handleOn: a visible player is left alone and hears no sound.
        if (!plugin.getVanishManager().isVanished(target)) {
            if (target.equals(sender)) {
                sender.sendMessage(MessageUtils.colorize("&cYou are not vanished!"));
            } else {
                sender.sendMessage(MessageUtils.colorize("&c" + target.getName() + " is not vanished!"));
            }
            return true;
        }
        
        plugin.getVanishManager().unvanish(target);
        playVanishSound(target, false);
        
        if (!target.equals(sender)) {
            sender.sendMessage(MessageUtils.colorize("&aUnvanished &f" + target.getName() + "&a!"));
        }
        
        return true;
    }
    
    /**
     * Handle /vanish toggle [player]
     */
    private boolean handleToggle(CommandSender sender, String[] args) {
        Player target = getTarget(sender, args, 1);
        if (target == null) return true;
        
        if (!hasPermission(sender, target)) return true;
        
        // Unlike on/off there is no state precheck; the command always flips the state and reports
        // the result.
        boolean vanished = plugin.getVanishManager().toggleVanish(target);
        playVanishSound(target, vanished);
        
        if (!target.equals(sender)) {
            String status = vanished ? "&avanished" : "&cunvanished";
            sender.sendMessage(MessageUtils.colorize("&f" + target.getName() + " &7is now " + status + "&7!"));
        }
        
        return true;
    }
    
    /**
     * Handle toggling for another player (without specific subcommand)
     */
    private boolean handleToggleOther(CommandSender sender, Player target) {
        // Always requires the others permission, even when the named player is the sender, e.g.
        // /vanish <own name> without zennetix.vanish.others is refused.
        if (!sender.hasPermission("zennetix.vanish.others")) {
            sender.sendMessage(MessageUtils.colorize(
                plugin.getConfigManager().getMessage("no-permission")));
            return true;
        }
        
        boolean vanished = plugin.getVanishManager().toggleVanish(target);
        playVanishSound(target, vanished);
        
        String status = vanished ? "&avanished" : "&cunvanished";
        sender.sendMessage(MessageUtils.colorize("&f" + target.getName() + " &7is now " + status + "&7!"));
        
        return true;
    }
    
    /**
     * Handle /vanish status [player]
     */
    private boolean handleStatus(CommandSender sender, String[] args) {
        Player target = getTarget(sender, args, 1);
        if (target == null) return true;
        // Reading the status needs the same permissions as changing it.
        if (!hasPermission(sender, target)) return true;
        
        boolean vanished = plugin.getVanishManager().isVanished(target);
        String status = vanished ? "&avanished" : "&cvisible";
        
        if (target.equals(sender)) {
            sender.sendMessage(MessageUtils.colorize("&7You are currently " + status + "&7."));
        } else {
            sender.sendMessage(MessageUtils.colorize("&f" + target.getName() + " &7is currently " + status + "&7."));
        }
        
        return true;
    }
    
    /**
     * Get target player from args
     */
    private Player getTarget(CommandSender sender, String[] args, int index) {
        // Returns null only after it has already told the sender why, so each caller just returns
        // true.
        Player target;
        
        // A name is taken whenever one is present; e.g. a console running /vanish on with no name
        // gets "Please specify a player!".
        if (args.length > index) {
            target = Bukkit.getPlayer(args[index]);
            if (target == null) {
                sender.sendMessage(MessageUtils.colorize(
                    plugin.getConfigManager().getMessage("player-not-found").replace("%player%", args[index])));
                return null;
            }
        } else if (sender instanceof Player player) {
            target = player;
        } else {
            sender.sendMessage(MessageUtils.colorize("&cPlease specify a player!"));
            return null;
        }
        
        return target;
    }
    
    /**
     * Check if sender has permission to vanish target
     */
    private boolean hasPermission(CommandSender sender, Player target) {
        // A non-player sender such as the console never equals a Player target, so it is always
        // checked against zennetix.vanish.others.
        if (target.equals(sender)) {
            if (!sender.hasPermission("zennetix.vanish")) {
                sender.sendMessage(MessageUtils.colorize(
                    plugin.getConfigManager().getMessage("no-permission")));
                return false;
            }
        } else {
            if (!sender.hasPermission("zennetix.vanish.others")) {
                sender.sendMessage(MessageUtils.colorize(
                    plugin.getConfigManager().getMessage("no-permission")));
                return false;
            }
        }
        return true;
    }
    
    /**
     * Play vanish sound
     */
    private void playVanishSound(Player player, boolean vanished) {
        // Sound is on unless the config sets this key to false.
        if (!plugin.getConfigManager().getBoolean("vanish.sound.enabled", true)) {
            return;
        }
        
        // Both keys fall back to the same sound name, so only the pitch below tells vanish from
        // unvanish by default.
        String soundName = vanished 
            ? plugin.getConfigManager().getString("vanish.sound.vanish", "ENTITY_ENDERMAN_TELEPORT")
            : plugin.getConfigManager().getString("vanish.sound.unvanish", "ENTITY_ENDERMAN_TELEPORT");
        
        try {
            // Uppercased so lowercase config names still match the enum; an unknown name throws
            // IllegalArgumentException, which is caught so the action completes without a sound.
            Sound sound = Sound.valueOf(soundName.toUpperCase());
            // Higher pitch on vanish (1.5) than on reappearing (0.8); the sound is played to the
            // target player at their own location.
            float pitch = vanished ? 1.5f : 0.8f;
            player.playSound(player.getLocation(), sound, 1.0f, pitch);
        } catch (IllegalArgumentException ignored) {}
    }
    
    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, 
                                      @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();
        
        // Returning an empty list rather than null keeps Bukkit from falling back to its default
        // player-name completion.
        if (!sender.hasPermission("zennetix.vanish")) {
            return completions;
        }
        
        // For the first argument, subcommands, list when permitted and online names when others
        // are allowed are all filtered by a case-insensitive prefix, e.g. "to" keeps "toggle" plus
        // any player name starting with "to".
        if (args.length == 1) {
            String lastArg = args[0].toLowerCase();
            
            // Add subcommands
            completions.addAll(Arrays.asList("on", "off", "toggle", "status"));
            
            if (sender.hasPermission("zennetix.vanish.list")) {
                completions.add("list");
            }
            
            // Add online players if can vanish others
            if (sender.hasPermission("zennetix.vanish.others")) {
                Bukkit.getOnlinePlayers().forEach(p -> completions.add(p.getName()));
            }
            
            return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(lastArg))
                .collect(Collectors.toList());
        }
        
        if (args.length == 2) {
            String subCommand = args[0].toLowerCase();
            
            // Names are offered as a second argument only after the four subcommands that take a
            // target; list takes none.
            if (Arrays.asList("on", "off", "toggle", "status").contains(subCommand)) {
                if (sender.hasPermission("zennetix.vanish.others")) {
                    String lastArg = args[1].toLowerCase();
                    return Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(name -> name.toLowerCase().startsWith(lastArg))
                        .collect(Collectors.toList());
                }
            }
        }
        
        // Any later argument position gets no suggestions.
        return completions;
    }
}
