package net.milkbowl.vault.chat;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Stand-in for Vault's chat API (prefixes and suffixes): only the members that ZenneTix's VaultHook
 * calls. Not the real Vault; the working provider is standin.plugins.VaultChat.
 */
public abstract class Chat {

    /**
     * Returns a player's prefix.
     *
     * @param player the player
     * @return the prefix, or null for none
     */
    public String getPlayerPrefix(Player player) {
        return getPlayerPrefix(null, player);
    }

    /**
     * Returns a player's prefix.
     *
     * @param world the world, or null for any world
     * @param player the player
     * @return the prefix, or null for none
     */
    public abstract String getPlayerPrefix(String world, OfflinePlayer player);

    /**
     * Returns a player's suffix.
     *
     * @param player the player
     * @return the suffix, or null for none
     */
    public String getPlayerSuffix(Player player) {
        return getPlayerSuffix(null, player);
    }

    /**
     * Returns a player's suffix.
     *
     * @param world the world, or null for any world
     * @param player the player
     * @return the suffix, or null for none
     */
    public abstract String getPlayerSuffix(String world, OfflinePlayer player);

    /**
     * Sets a player's own prefix.
     *
     * @param player the player
     * @param prefix the prefix
     */
    public abstract void setPlayerPrefix(Player player, String prefix);

    /**
     * Sets a player's own suffix.
     *
     * @param player the player
     * @param suffix the suffix
     */
    public abstract void setPlayerSuffix(Player player, String suffix);

    /**
     * Returns a group's prefix.
     *
     * @param world the world, or null for any world
     * @param group the group name
     * @return the prefix, or null for none
     */
    public abstract String getGroupPrefix(String world, String group);

    /**
     * Returns a group's suffix.
     *
     * @param world the world, or null for any world
     * @param group the group name
     * @return the suffix, or null for none
     */
    public abstract String getGroupSuffix(String world, String group);
}
