package net.milkbowl.vault.permission;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Stand-in for Vault's permission API: only the members that ZenneTix's VaultHook calls.
 * Not the real Vault; the working provider is standin.plugins.VaultPermission.
 */
public abstract class Permission {

    /**
     * Returns a player's primary group.
     *
     * @param player the player
     * @return the group name
     */
    public String getPrimaryGroup(Player player) {
        return getPrimaryGroup(null, player);
    }

    /**
     * Returns a player's primary group.
     *
     * @param world the world, or null for any world
     * @param player the player
     * @return the group name
     */
    public abstract String getPrimaryGroup(String world, OfflinePlayer player);

    /**
     * Returns every group a player is in.
     *
     * @param player the player
     * @return the group names
     */
    public abstract String[] getPlayerGroups(Player player);

    /**
     * Tells whether a player is in a group.
     *
     * @param player the player
     * @param group the group name
     * @return true if the player is in it
     */
    public abstract boolean playerInGroup(Player player, String group);

    /**
     * Adds a player to a group.
     *
     * @param player the player
     * @param group the group name
     * @return true if added
     */
    public abstract boolean playerAddGroup(Player player, String group);

    /**
     * Removes a player from a group.
     *
     * @param player the player
     * @param group the group name
     * @return true if removed
     */
    public abstract boolean playerRemoveGroup(Player player, String group);

    /**
     * Returns every known group.
     *
     * @return the group names
     */
    public abstract String[] getGroups();

    /**
     * Tells whether a player has a permission.
     *
     * @param player the player
     * @param permission the permission
     * @return true if granted
     */
    public abstract boolean has(Player player, String permission);

    /**
     * Grants a player a permission.
     *
     * @param player the player
     * @param permission the permission
     * @return true if granted
     */
    public abstract boolean playerAdd(Player player, String permission);

    /**
     * Takes a permission from a player.
     *
     * @param player the player
     * @param permission the permission
     * @return true if taken
     */
    public abstract boolean playerRemove(Player player, String permission);
}
