package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Stand-in for PlaceholderAPI's expansion base class, not the real one: what ZenneTix's
 * PlaceholderAPIHook overrides and calls.
 */
public abstract class PlaceholderExpansion {

    /**
     * Returns the identifier, the part before the first underscore of %identifier_params%.
     *
     * @return the identifier
     */
    public abstract String getIdentifier();

    /**
     * Returns the author.
     *
     * @return the author
     */
    public abstract String getAuthor();

    /**
     * Returns the version.
     *
     * @return the version
     */
    public abstract String getVersion();

    /**
     * Tells whether the expansion stays registered across reloads.
     *
     * @return true to stay
     */
    public boolean persist() {
        return false;
    }

    /**
     * Tells whether the expansion may register.
     *
     * @return true if it may
     */
    public boolean canRegister() {
        return true;
    }

    /**
     * Answers a placeholder; hands online players on to onPlaceholderRequest.
     *
     * @param player the player, or null
     * @param params the text after the identifier's underscore
     * @return the value, or null to leave the placeholder as typed
     */
    public String onRequest(OfflinePlayer player, String params) {
        return onPlaceholderRequest(player == null ? null : player.getPlayer(), params);
    }

    /**
     * Answers a placeholder for an online player.
     *
     * @param player the player, or null when not online
     * @param params the text after the identifier's underscore
     * @return the value, or null to leave the placeholder as typed
     */
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /**
     * Registers this expansion with PlaceholderAPI.
     *
     * @return true if registered
     */
    public boolean register() {
        return canRegister() && PlaceholderAPI.registerExpansion(this);
    }
}
