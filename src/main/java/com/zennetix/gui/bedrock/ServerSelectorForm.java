/*
 * Lets Bedrock players pick a server from a list and asks the proxy manager to connect them. The
 * server list is read once in the constructor from the "server-selector.servers" config section,
 * or replaced by three built-in entries when that section is missing. Each open builds one button
 * per server, with player count and online status from the proxy manager when it has info, then
 * the optional back and refresh buttons. A click on a server checks its permission before
 * connecting. Refresh asks the proxy manager for fresh info on every server and reopens the form
 * shortly after.
 */
package com.zennetix.gui.bedrock;

import com.zennetix.ZenneTix;
import com.zennetix.libs.cumulus.form.SimpleForm;
import com.zennetix.managers.BedrockFormsConfig;
import com.zennetix.managers.ProxyManager;
import com.zennetix.utils.MessageUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Server Selector Form - Native Bedrock UI for server navigation.
 *
 * <p>Form Type: SimpleForm (for server selection)
 */
public class ServerSelectorForm extends BaseBedrockForm {
    
    /**
     * Keys run 0 to n-1 in insertion order and match the button ids, because buttons are added by
     * iterating values() in the same order.
     */
    private final Map<Integer, ServerEntry> servers = new LinkedHashMap<>();
    
    public ServerSelectorForm(ZenneTix plugin, Player player) {
        super(plugin, player);
        // Loaded only here, so reopening or refreshing this instance reuses the same list even if
        // the config changes.
        loadServers();
    }
    
    private void loadServers() {
        servers.clear();
        
        ConfigurationSection section = plugin.getConfigManager().getSection("server-selector.servers");
        if (section == null) {
            createDefaults();
            return;
        }
        
        int index = 0;
        for (String key : section.getKeys(false)) {
            ConfigurationSection serverSection = section.getConfigurationSection(key);
            // Entries that are not sections are skipped without using up an index, so button ids
            // stay consecutive.
            if (serverSection == null) continue;
            
            ServerEntry entry = new ServerEntry();
            entry.name = key;
            entry.displayName = serverSection.getString("display-name", key);
            entry.serverName = serverSection.getString("server", key);
            // The lore lines are joined with newlines into one description string.
            entry.description = String.join("\n", serverSection.getStringList("lore"));
            entry.maxPlayers = serverSection.getInt("max-players", 100);
            // Null when absent. A null or empty permission means the click handler performs no
            // permission check.
            entry.permission = serverSection.getString("permission");
            
            servers.put(index++, entry);
        }
    }
    
    /**
     * The built-in entries have no permission, so any player may select them.
     */
    private void createDefaults() {
        servers.put(0, new ServerEntry("survival", "Survival", "survival", "Classic survival gameplay", 100));
        servers.put(1, new ServerEntry("skyblock", "Skyblock", "skyblock", "Island survival challenge", 100));
        servers.put(2, new ServerEntry("pvp", "PvP Arena", "pvp", "Fight other players!", 100));
    }
    
    @Override
    public void open() {
        BedrockFormsConfig formConfig = plugin.getConfigManager().getBedrockForms();

        // Check if form is enabled
        if (!formConfig.isFormEnabled("server-selector")) {
            // Fallback to Java GUI
            plugin.debug("Server selector form disabled, opening Java GUI");
            plugin.getMenuManager().openMenu(player, "server-selector");
            return;
        }

        // Get formatting from config
        String title = formConfig.getFormTitle("server-selector");
        String content = formConfig.getFormContent("server-selector");

        // Get button formatting from config
        boolean showPlayerCount = formConfig.getConfig().getBoolean("server-selector.buttons.show-player-count", true);
        boolean showStatus = formConfig.getConfig().getBoolean("server-selector.buttons.show-status", true);
        String buttonFormat = formConfig.getConfig().getString("server-selector.buttons.format",
            "%server%\n§7Players: §a%players%/%max%");
        String onlineColor = formConfig.getConfig().getString("server-selector.buttons.online-color", "§a");
        String offlineColor = formConfig.getConfig().getString("server-selector.buttons.offline-color", "§c");

        // Apply placeholders and strip formatting
        SimpleForm.Builder formBuilder = SimpleForm.builder()
            .title(stripFormatting(applyPlaceholders(title)))
            .content(stripFormatting(applyPlaceholders(content)));

        for (ServerEntry server : servers.values()) {
            int playerCount = 0;
            int maxPlayers = server.maxPlayers;
            // Without proxy info, a server shows 0 players, its configured maximum and an online
            // status.
            boolean online = true;

            if (plugin.getProxyManager() != null) {
                ProxyManager.ServerInfo info = plugin.getProxyManager().getServerInfo(server.serverName);
                if (info != null) {
                    playerCount = info.getPlayerCount();
                    // The proxy's maximum replaces the configured one only when it is positive.
                    if (info.getMaxPlayers() > 0) {
                        maxPlayers = info.getMaxPlayers();
                    }
                    // Info marked stale counts as offline even if the server last reported itself
                    // online.
                    online = info.isOnline() && !info.isStale();
                }
            }

            // Used only when the button format contains %status%; the default format shows player
            // counts only.
            String statusText = online ? onlineColor + "Online" : offlineColor + "Offline";
            // Example with the default format: "Survival" with 12 of 100 players becomes
            // "Survival\n§7Players: §a12/100", which is then stripped of formatting.
            String buttonText = buttonFormat
                .replace("%server%", stripFormatting(server.displayName))
                .replace("%players%", String.valueOf(playerCount))
                .replace("%max%", String.valueOf(maxPlayers))
                .replace("%status%", statusText);

            // Strip formatting codes for clean button text on Bedrock
            formBuilder.button(stripFormatting(buttonText));
        }
        
        // Add back button from config
        if (formConfig.isNavigationEnabled("server-selector", "back")) {
            String backText = formConfig.getNavigationText("server-selector", "back");
            formBuilder.button(stripFormatting(backText));
        }

        // Add refresh button from config
        if (formConfig.isNavigationEnabled("server-selector", "refresh")) {
            String refreshText = formConfig.getNavigationText("server-selector", "refresh");
            formBuilder.button(stripFormatting(refreshText));
        }
        
        formBuilder.validResultHandler(response -> {
            int buttonId = response.clickedButtonId();
            int serverCount = servers.size();

            // Check navigation buttons
            if (buttonId >= serverCount) {
                // Position among the navigation buttons. Back comes first when enabled, so refresh
                // is at index 1 in that case, or at index 0 when back is disabled.
                int navIndex = buttonId - serverCount;
                if (navIndex == 0 && formConfig.isNavigationEnabled("server-selector", "back")) {
                    // Back button
                    plugin.getMenuManager().openMenu(player, "main-menu");
                    return;
                } else if ((navIndex == 1 && formConfig.isNavigationEnabled("server-selector", "back")) ||
                           (navIndex == 0 && !formConfig.isNavigationEnabled("server-selector", "back"))) {
                    // Refresh button
                    if (plugin.getProxyManager() != null) {
                        // Only sends requests; the counts update as the proxy manager receives
                        // replies.
                        for (ServerEntry entry : servers.values()) {
                            plugin.getProxyManager().requestServerInfo(entry.serverName);
                        }
                    }
                    // Reopen form with updated player counts
                    Bukkit.getScheduler().runTaskLater(plugin, this::open, 10L);
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 2.0f);
                    player.sendMessage(MessageUtils.colorize("§aRefreshing server info..."));
                    return;
                }
            }
            
            // Any id with no matching server, including an unmatched navigation index, gives null
            // and is ignored.
            ServerEntry server = servers.get(buttonId);
            if (server == null) return;
            
            // The same permission as the Java selector's
            if (server.permission != null && !server.permission.isEmpty() && !player.hasPermission(server.permission)) {
                player.sendMessage(MessageUtils.colorize(plugin.getConfigManager().getMessage("no-permission")));
                return;
            }
            
            player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
            player.sendMessage(MessageUtils.colorize("§aConnecting to §e" + stripFormatting(server.displayName) + "§a..."));
            
            // Connects only when the proxy system is enabled and a manager exists. Otherwise the
            // player is told it is not enabled, after the "Connecting" message has already been
            // sent.
            if (plugin.isProxyEnabled() && plugin.getProxyManager() != null) {
                plugin.getProxyManager().connectToServer(player, server.serverName);
            } else {
                player.sendMessage(MessageUtils.colorize("§cProxy system is not enabled!"));
            }
        });

        formBuilder.closedOrInvalidResultHandler(() -> {
            // Form closed
        });

        sendForm(formBuilder.build());

        if (formConfig.shouldLogFormOpen()) {
            plugin.debug("Opened server selector form for " + player.getName());
        }
    }
    
    // ========================= Inner Classes =========================
    
    private static class ServerEntry {
        /**
         * The config key, or the built-in id for the default entries.
         */
        String name;
        String displayName;
        /**
         * The name passed to the proxy manager for info lookups, refresh requests and connections.
         */
        String serverName;
        String description;
        /**
         * Fallback maximum, used unless the proxy reports a positive one.
         */
        int maxPlayers;
        String permission;
        
        ServerEntry() {}
        
        ServerEntry(String name, String displayName, String serverName, String description, int maxPlayers) {
            this.name = name;
            this.displayName = displayName;
            this.serverName = serverName;
            this.description = description;
            this.maxPlayers = maxPlayers;
        }
    }
}
