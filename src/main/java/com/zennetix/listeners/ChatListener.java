package com.zennetix.listeners;

import com.zennetix.ZenneTix;
import com.zennetix.managers.ChatManager;
import com.zennetix.utils.MessageUtils;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * Chat Listener
 */
public class ChatListener implements Listener {
    
    private final ZenneTix plugin;
    
    public ChatListener(ZenneTix plugin) {
        this.plugin = plugin;
    }
    
    /**
     * HIGHEST with ignoreCancelled runs after lower-priority listeners and skips chat they already
     * cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onAsyncChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        
        // Check if chat is only active in lobby
        if (plugin.getConfigManager().getBoolean("chat.lobby-only", false)) {
            if (!plugin.isLobbyWorld(player.getWorld().getName())) {
                return; // Don't handle chat in non-lobby worlds
            }
        }
        
        ChatManager chatManager = plugin.getChatManager();
        // Without a chat manager the message passes through unchanged.
        if (chatManager == null) return;
        
        // Get original message as plain text
        String plainMessage = PlainTextComponentSerializer.plainText().serialize(event.message());
        
        // Process message through chat manager
        ChatManager.ProcessedMessage processed = chatManager.processMessage(player, plainMessage);
        
        // Check if message should be cancelled
        if (processed.isCancelled()) {
            // A cancelled chat event is shown to no one.
            event.setCancelled(true);
            return;
        }
        
        // Check if we're using the formatter
        if (!plugin.getConfigManager().getBoolean("chat.format.enabled", true)) {
            // Just use filtered message if filtering is enabled
            if (processed.isFiltered()) {
                // With the formatter off, only the filtered text replaces the message. The default
                // rendering still applies.
                event.message(MessageUtils.colorize(processed.getFilteredMessage()));
            }
            return;
        }
        
        // Set custom renderer for formatted chat
        event.renderer((source, sourceDisplayName, message, viewer) -> {
            // The renderer is called once per viewer. The text comes from the single processed
            // result; placeholders still left in it (such as those a mention adds) take each player
            // viewer's values. The renderer's message argument is not used, so changes made to
            // event.message() after this point do not appear.
            String formatted = processed.getFormattedMessage();
            
            if (viewer instanceof Player && plugin.hasPlaceholderAPI()) {
                formatted = plugin.getPlaceholderAPIHook().setPlaceholders((Player) viewer, formatted);
            }
            // The typed text's '%' was masked in formatMessage, so no placeholder ran on it
            formatted = formatted.replace(ChatManager.TYPED_PERCENT, '%');
            
            return MessageUtils.colorize(formatted);
        });
    }
    
    /**
     * Handle command blocking - blocks commands in lobby
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        
        // Check if command blocker is enabled
        if (!plugin.getConfigManager().getBoolean("chat.command-blocker.enabled", true)) {
            return;
        }
        
        // Check lobby-only setting
        if (plugin.getConfigManager().getBoolean("chat.command-blocker.lobby-only", true)) {
            if (!plugin.isLobbyWorld(player.getWorld().getName())) {
                return; // Don't block commands outside lobby
            }
        }
        
        // Check permission bypass
        if (player.hasPermission("zennetix.command-blocker.bypass")) {
            return;
        }
        
        // Lowercased here and in each blocked entry so config case never matters.
        String command = event.getMessage().toLowerCase();
        
        // Remove leading slash
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        
        // Get just the command name (without arguments)
        String baseCommand = command.split(" ")[0];
        // A namespace such as "minecraft:" or "bukkit:" runs the same command, so it is dropped
        if (baseCommand.contains(":")) {
            command = command.substring(baseCommand.indexOf(':') + 1);
            baseCommand = command.split(" ")[0];
        }
        
        // Check blocked commands
        List<String> blockedCommands = plugin.getConfigManager().getStringList("chat.command-blocker.blocked-commands");
        
        for (String blocked : blockedCommands) {
            String blockedLower = blocked.toLowerCase();
            if (blockedLower.startsWith("/")) {
                blockedLower = blockedLower.substring(1);
            }
            
            // Check if command matches blocked command
            if (baseCommand.equals(blockedLower) || command.equals(blockedLower) || command.startsWith(blockedLower + " ")) {
                event.setCancelled(true);
                
                // Send blocked message
                String message = plugin.getConfigManager().getString("chat.command-blocker.message", 
                    "&cThis command is disabled!");
                player.sendMessage(MessageUtils.colorize(message));
                
                // Log if enabled
                if (plugin.getConfigManager().getBoolean("chat.command-blocker.log", false)) {
                    plugin.getLogger().info("[CommandBlocker] " + player.getName() + 
                        " tried to use blocked command: /" + command);
                }
                
                // Stop at the first match so the player gets one message and the default list is
                // not checked as well.
                return;
            }
        }
        
        // Also block default commands that could expose plugins
        // This catches things like /pl, /plugins, /ver, etc.
        List<String> defaultBlockedCommands = List.of(
            "pl", "plugins", "ver", "version", "about", "?", "help", 
            "icanhasbukkit", "bukkit", "spigot", "paper"
        );
        
        // Players with the bypass permission already returned above. The admin permission only
        // exempts others from this built-in list.
        if (plugin.getConfigManager().getBoolean("chat.command-blocker.block-default", true)) {
            if (defaultBlockedCommands.contains(baseCommand)) {
                if (!player.hasPermission("zennetix.command-blocker.admin")) {
                    event.setCancelled(true);
                    
                    String message = plugin.getConfigManager().getString("chat.command-blocker.message", 
                        "&cThis command is disabled!");
                    player.sendMessage(MessageUtils.colorize(message));
                }
            }
        }
    }
    
    /**
     * Handle custom commands
     * Low priority to run before the command blocker
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onCustomCommand(PlayerCommandPreprocessEvent event) {
        // This runs at LOW, before the HIGHEST blocker. That handler ignores cancelled events, so
        // a matched custom command is never checked against the blocked lists.
        if (event.isCancelled()) return;
        
        Player player = event.getPlayer();
        // Assumes the message starts with the slash, as command preprocess messages do. For
        // example, "/Spawn Hub" becomes "spawn hub", base "spawn".
        String command = event.getMessage().substring(1).toLowerCase(); // Remove leading /
        String baseCommand = command.split(" ")[0];
        
        // Check if custom commands are enabled
        if (!plugin.getConfigManager().getBoolean("custom-commands.enabled", true)) {
            return;
        }
        
        // Get command configuration
        ConfigurationSection customCommandsSection = plugin.getConfigManager().getSection("custom-commands.commands");
        if (customCommandsSection == null) return;
        
        // Check each custom command
        for (String cmdName : customCommandsSection.getKeys(false)) {
            // Names and aliases compare ignoring case. The first key in section order that matches
            // wins.
            if (cmdName.equalsIgnoreCase(baseCommand)) {
                handleCustomCommand(event, player, cmdName);
                return;
            }
            
            // Check aliases
            List<String> aliases = customCommandsSection.getStringList(cmdName + ".aliases");
            for (String alias : aliases) {
                if (alias.equalsIgnoreCase(baseCommand)) {
                    handleCustomCommand(event, player, cmdName);
                    return;
                }
            }
        }
    }
    
    private void handleCustomCommand(PlayerCommandPreprocessEvent event, Player player, String cmdName) {
        // Cancel first so the server does not also try to run the text as a real command, even
        // when the section is missing or permission is denied.
        event.setCancelled(true);
        
        ConfigurationSection commandSection = plugin.getConfigManager()
            .getSection("custom-commands.commands." + cmdName);
        
        if (commandSection == null) return;
        
        // Check permission
        String permission = commandSection.getString("permission");
        if (permission != null && !permission.isEmpty() && !player.hasPermission(permission)) {
            player.sendMessage(MessageUtils.colorize(plugin.getConfigManager().getMessage("no-permission")));
            return;
        }
        
        // Execute actions
        List<String> actions = commandSection.getStringList("actions");
        // Actions run in config order, all as the same player.
        for (String action : actions) {
            executeAction(player, action);
        }
    }
    
    /**
     * %player% and PlaceholderAPI values are substituted before the prefix is read, so the prefix
     * must be at the very start after trimming. Unknown prefixes do nothing.
     */
    private void executeAction(Player player, String action) {
        if (action == null || action.isEmpty()) return;
        
        // Trim the action string
        action = action.trim();
        
        // Apply placeholders
        action = action.replace("%player%", player.getName());
        
        // Apply PlaceholderAPI
        if (plugin.hasPlaceholderAPI()) {
            action = plugin.getPlaceholderAPIHook().setPlaceholders(player, action);
        }
        
        // Handle different action types
        if (action.startsWith("[message]")) {
            // Each substring offset equals its prefix length, e.g. "[message]" is 9 characters.
            String message = action.substring(9).trim();
            player.sendMessage(MessageUtils.colorize(message));
        } else if (action.startsWith("[console]")) {
            String command = action.substring(9).trim();
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
        } else if (action.startsWith("[player]")) {
            String command = action.substring(8).trim();
            player.performCommand(command);
        } else if (action.startsWith("[sound]")) {
            String soundName = action.substring(7).trim();
            try {
                // Names are uppercased to match the constant names. Unknown names throw and are
                // dropped.
                Sound sound = Sound.valueOf(soundName.toUpperCase());
                player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
            } catch (IllegalArgumentException e) {
                // Invalid sound name - silently ignore
            }
        } else if (action.startsWith("[server]")) {
            String server = action.substring(8).trim();
            // Server actions are skipped entirely when no proxy manager is available.
            if (plugin.getProxyManager() != null) {
                plugin.getProxyManager().sendToServer(player, server);
            }
        } else if (action.startsWith("[menu]")) {
            String menuName = action.substring(6).trim();
            plugin.getMenuManager().openMenu(player, menuName);
        } else if (action.startsWith("[broadcast]")) {
            String message = action.substring(11).trim();
            Bukkit.broadcast(MessageUtils.colorize(message));
        } else if (action.startsWith("[actionbar]")) {
            String message = action.substring(11).trim();
            player.sendActionBar(MessageUtils.colorize(message));
        } else if (action.startsWith("[title]")) {
            // Format: [title] Title | Subtitle
            String titleData = action.substring(7).trim();
            // The pipe is escaped because split takes a regex. "[title] &aHi | &7Welcome" gives
            // title "&aHi" and subtitle "&7Welcome". Parts after the second are dropped.
            String[] parts = titleData.split("\\|");
            String title = parts[0].trim();
            String subtitle = parts.length > 1 ? parts[1].trim() : "";
            
            player.showTitle(Title.title(
                MessageUtils.colorize(title),
                MessageUtils.colorize(subtitle)
            ));
        }
    }
}
