/*
 * Resolves PlaceholderAPI placeholders of the form %zennetix_<params>% for a player by comparing
 * params against fixed keys and reading live state from the plugin's managers. PlaceholderAPI
 * calls onPlaceholderRequest, which passes the request to handlePlaceholder and turns any
 * exception into a null result. Each key checks whether its manager is null and falls back to a
 * neutral value, so placeholders still resolve when a feature is not loaded. Keys of the form
 * server_<name>_online, _max and _status read the proxy manager's cached server info through three
 * helpers. The two setPlaceholders overloads let other plugin code expand any placeholders in its
 * own text.
 */
package com.zennetix.hooks;

import com.zennetix.ZenneTix;
import com.zennetix.managers.PlayerHiderManager;
import com.zennetix.managers.ProxyManager;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hook for PlaceholderAPI integration
 * Provides placeholders for the ZenneTix plugin
 */
public class PlaceholderAPIHook extends PlaceholderExpansion {

    /**
     * Every lookup goes through the plugin when a request arrives, so a manager that is absent at
     * one moment and present later is picked up without re-registering the expansion.
     */
    private final ZenneTix plugin;

    public PlaceholderAPIHook(ZenneTix plugin) {
        this.plugin = plugin;
    }

    @Override
    @NotNull
    public String getIdentifier() {
        // This is the prefix in %zennetix_<params>%. Renaming it breaks every placeholder
        // already written into configs.
        return "zennetix";
    }

    @Override
    @NotNull
    public String getAuthor() {
        // Joins the plugin description's author list, so two authors "A" and "B" give "A, B".
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    @NotNull
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        return true; // Tell PlaceholderAPI to keep this expansion loaded
    }

    @Override
    public boolean canRegister() {
        // Registration is never refused by this expansion.
        return true;
    }

    /**
     * Set placeholders in a string
     * 
     * @param player The player to use for placeholders
     * @param text The text containing placeholders
     * @return The text with placeholders replaced
     */
    public String setPlaceholders(Player player, String text) {
        // Null or empty text is returned as it is, without calling PlaceholderAPI.
        if (text == null || text.isEmpty()) {
            return text;
        }
        
        try {
            return PlaceholderAPI.setPlaceholders(player, text);
        } catch (Exception e) {
            // If PlaceholderAPI fails, the caller gets the original text with its placeholders
            // unresolved instead of an exception.
            plugin.debug("Error setting placeholders: " + e.getMessage());
            return text;
        }
    }

    /**
     * Set placeholders in a string for an offline player
     * 
     * @param player The offline player
     * @param text The text containing placeholders
     * @return The text with placeholders replaced
     */
    public String setPlaceholders(OfflinePlayer player, String text) {
        // Same guard and fallback as the Player overload, for players who may be offline.
        if (text == null || text.isEmpty()) {
            return text;
        }
        
        try {
            return PlaceholderAPI.setPlaceholders(player, text);
        } catch (Exception e) {
            plugin.debug("Error setting placeholders: " + e.getMessage());
            return text;
        }
    }

    @Override
    @Nullable
    public String onPlaceholderRequest(Player player, @NotNull String params) {
        // Without a player there is nothing per-player to resolve, so every key, even the
        // server-wide ones, becomes an empty string.
        if (player == null) {
            return "";
        }

        try {
            return handlePlaceholder(player, params);
        } catch (Exception e) {
            plugin.debug("Error handling placeholder '" + params + "': " + e.getMessage());
            // Null tells PlaceholderAPI the placeholder was not handled, so the raw %zennetix_...%
            // text stays in the output.
            return null;
        }
    }

    /**
     * Handle a placeholder request
     * 
     * @param player The player requesting the placeholder
     * @param params The placeholder parameters
     * @return The placeholder value or null if not found
     */
    private String handlePlaceholder(Player player, String params) {
        // Vanish placeholders
        if (params.equalsIgnoreCase("vanished")) {
            // Without a vanish manager nobody counts as vanished.
            if (plugin.getVanishManager() != null) {
                return plugin.getVanishManager().isVanished(player) ? "true" : "false";
            }
            return "false";
        }

        if (params.equalsIgnoreCase("vanished_status")) {
            if (plugin.getVanishManager() != null) {
                // Values beginning with & carry legacy color codes, which are left for whoever
                // displays the text to translate.
                return plugin.getVanishManager().isVanished(player) ? "&cVanished" : "&aVisible";
            }
            return "&aVisible";
        }

        if (params.equalsIgnoreCase("vanished_count")) {
            if (plugin.getVanishManager() != null) {
                return String.valueOf(plugin.getVanishManager().getVanishedCount());
            }
            return "0";
        }

        if (params.equalsIgnoreCase("real_online")) {
            if (plugin.getVanishManager() != null) {
                return String.valueOf(plugin.getVanishManager().getRealOnlineCount());
            }
            // Without a vanish manager the count falls back to Bukkit's online list, which then
            // includes everyone.
            return String.valueOf(plugin.getServer().getOnlinePlayers().size());
        }

        // Player hider placeholders
        if (params.equalsIgnoreCase("hider_state")) {
            if (plugin.getPlayerHiderManager() != null) {
                PlayerHiderManager.VisibilityState state = 
                        plugin.getPlayerHiderManager().getVisibility(player);
                // This switch expression has no default branch, so it must list every
                // VisibilityState constant to compile.
                return switch (state) {
                    case ALL -> "all";
                    case VIP_ONLY -> "vip";
                    case NONE -> "none";
                };
            }
            return "all";
        }

        if (params.equalsIgnoreCase("hider_status")) {
            if (plugin.getPlayerHiderManager() != null) {
                PlayerHiderManager.VisibilityState state = 
                        plugin.getPlayerHiderManager().getVisibility(player);
                return switch (state) {
                    case ALL -> "&aAll Visible";
                    case VIP_ONLY -> "&eVIP Only";
                    case NONE -> "&cAll Hidden";
                };
            }
            return "&aAll Visible";
        }

        if (params.equalsIgnoreCase("visible_players")) {
            if (plugin.getPlayerHiderManager() != null) {
                return String.valueOf(plugin.getPlayerHiderManager().getVisiblePlayerCount(player));
            }
            // The fallback subtracts the requesting player from the count: with 10 online it gives
            // "9", and with only that player online it gives "0".
            return String.valueOf(plugin.getServer().getOnlinePlayers().size() - 1);
        }

        if (params.equalsIgnoreCase("hidden_players")) {
            if (plugin.getPlayerHiderManager() != null) {
                return String.valueOf(plugin.getPlayerHiderManager().getHiddenPlayerCount(player));
            }
            return "0";
        }

        // Chat placeholders
        if (params.equalsIgnoreCase("chat_locked")) {
            if (plugin.getChatManager() != null) {
                return plugin.getChatManager().isChatLocked() ? "true" : "false";
            }
            return "false";
        }

        if (params.equalsIgnoreCase("chat_status")) {
            if (plugin.getChatManager() != null) {
                return plugin.getChatManager().isChatLocked() ? "&cLocked" : "&aOpen";
            }
            return "&aOpen";
        }

        if (params.equalsIgnoreCase("slowmode")) {
            if (plugin.getChatManager() != null) {
                return String.valueOf(plugin.getChatManager().getSlowModeSeconds());
            }
            return "0";
        }

        // Server placeholders
        if (params.equalsIgnoreCase("in_lobby")) {
            // Lobby status depends only on the name of the world the player is currently in.
            return plugin.isLobbyWorld(player.getWorld().getName()) ? "true" : "false";
        }

        if (params.equalsIgnoreCase("lobby_world")) {
            return plugin.isLobbyWorld(player.getWorld().getName()) ? "&aYes" : "&cNo";
        }

        // Server status placeholders for proxy servers
        // Format: %zennetix_server_<servername>_online%
        if (params.startsWith("server_") && params.endsWith("_online")) {
            // Unlike the keys above, these prefix and suffix checks are case-sensitive. "server_"
            // and "_online" are both 7 characters, so "server_lobby_online" (length 19) gives
            // substring(7, 12) = "lobby". The bare key "server_online" matches both checks, and
            // substring(7, 6) then throws, so onPlaceholderRequest returns null for it.
            String serverName = params.substring(7, params.length() - 7);
            return getServerPlayerCount(serverName);
        }

        // Format: %zennetix_server_<servername>_max%
        if (params.startsWith("server_") && params.endsWith("_max")) {
            // "_max" is 4 characters, so "server_hub_max" (length 14) gives substring(7, 10) =
            // "hub".
            String serverName = params.substring(7, params.length() - 4);
            return getServerMaxPlayers(serverName);
        }

        // Format: %zennetix_server_<servername>_status%
        if (params.startsWith("server_") && params.endsWith("_status")) {
            // "_status" is also 7 characters, so "server_hub_status" gives "hub". The _online and
            // _max tests come first, so a key ending in one of those never reaches this one.
            String serverName = params.substring(7, params.length() - 7);
            return getServerStatus(serverName);
        }

        // Network-wide player count
        if (params.equalsIgnoreCase("network_online")) {
            // The network-wide total is used only when the proxy feature is enabled and its
            // manager exists. Otherwise this server's own online count is shown.
            if (plugin.isProxyEnabled() && plugin.getProxyManager() != null) {
                return String.valueOf(plugin.getProxyManager().getNetworkPlayerCount());
            }
            return String.valueOf(plugin.getServer().getOnlinePlayers().size());
        }

        // Queue position (if player is in a queue)
        if (params.equalsIgnoreCase("queue_position")) {
            if (plugin.isProxyEnabled() && plugin.getProxyManager() != null) {
                int pos = plugin.getProxyManager().getQueuePosition(player);
                // A position of zero or less means the player is not queued, and it is shown as
                // "N/A".
                return pos > 0 ? String.valueOf(pos) : "N/A";
            }
            return "N/A";
        }

        if (params.equalsIgnoreCase("queue_server")) {
            if (plugin.isProxyEnabled() && plugin.getProxyManager() != null) {
                String server = plugin.getProxyManager().getQueuedServer(player);
                return server != null ? server : "None";
            }
            return "None";
        }

        // Hologram placeholders
        if (params.equalsIgnoreCase("hologram_count")) {
            if (plugin.getHologramManager() != null) {
                // The count covers every registered hologram id and is the same for every player.
                return String.valueOf(plugin.getHologramManager().getHologramIds().size());
            }
            return "0";
        }

        // Scoreboard placeholders
        if (params.equalsIgnoreCase("scoreboard_visible")) {
            if (plugin.getScoreboardManager() != null) {
                return plugin.getScoreboardManager().hasScoreboard(player) ? "true" : "false";
            }
            return "false";
        }

        // Fly status
        if (params.equalsIgnoreCase("flying")) {
            return player.isFlying() ? "true" : "false";
        }

        if (params.equalsIgnoreCase("fly_status")) {
            return player.isFlying() ? "&aFlying" : "&7Walking";
        }

        if (params.equalsIgnoreCase("can_fly")) {
            return player.getAllowFlight() ? "true" : "false";
        }

        // Gamemode
        if (params.equalsIgnoreCase("gamemode")) {
            // The enum name in lower case, so SURVIVAL gives "survival".
            return player.getGameMode().name().toLowerCase();
        }

        if (params.equalsIgnoreCase("gamemode_formatted")) {
            String mode = player.getGameMode().name().toLowerCase();
            // Capitalises the first letter of the lower-case name, so "creative" gives "Creative".
            return mode.substring(0, 1).toUpperCase() + mode.substring(1);
        }

        // Unknown keys reach this point and return null, so PlaceholderAPI leaves them as written.
        return null; // Placeholder not found
    }

    /**
     * Get the player count for a server
     */
    private String getServerPlayerCount(String serverName) {
        // "0" means proxy support is off, while "..." below means the data is not available yet.
        if (!plugin.isProxyEnabled()) {
            return "0";
        }

        ProxyManager proxyManager = plugin.getProxyManager();
        if (proxyManager == null || !proxyManager.isInitialized()) {
            return "...";
        }

        ProxyManager.ServerInfo info = proxyManager.getCachedServerInfo(serverName);
        // A stale entry is treated like a missing one, so an old player count is never shown.
        if (info == null || info.isStale()) {
            // Server not cached yet or cached data is stale
            return "...";
        }

        return String.valueOf(info.getPlayerCount());
    }

    /**
     * Get the max player count for a server
     */
    private String getServerMaxPlayers(String serverName) {
        if (!plugin.isProxyEnabled()) {
            return "0";
        }

        ProxyManager proxyManager = plugin.getProxyManager();
        if (proxyManager == null || !proxyManager.isInitialized()) {
            return "...";
        }

        ProxyManager.ServerInfo info = proxyManager.getCachedServerInfo(serverName);
        // Unlike the player count, the max is read even from a stale entry, because only a missing
        // entry shows "...".
        if (info == null) {
            return "...";
        }

        return String.valueOf(info.getMaxPlayers());
    }

    /**
     * Get the status of a server
     */
    private String getServerStatus(String serverName) {
        // Checks run in a fixed order: disabled, loading, missing entry, stale, offline, full,
        // online. An offline server is therefore reported as Offline before fullness is checked.
        if (!plugin.isProxyEnabled()) {
            return "&7Disabled";
        }

        ProxyManager proxyManager = plugin.getProxyManager();
        if (proxyManager == null || !proxyManager.isInitialized()) {
            return "&7Loading...";
        }

        ProxyManager.ServerInfo info = proxyManager.getCachedServerInfo(serverName);
        if (info == null) {
            return "&7Loading...";
        }

        if (info.isStale()) {
            return "&7Unknown";
        }

        if (!info.isOnline()) {
            return "&cOffline";
        }

        if (info.isFull()) {
            return "&eFull";
        }

        return "&aOnline";
    }
}
