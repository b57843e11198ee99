package standin.plugins;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Stand-in Vault chat provider: prefixes and suffixes kept in memory. A player's prefix is their own
 * if set, else their primary group's (console verb prefix).
 */
final class VaultChat extends Chat {

    private final Permission permission;
    private final Map<String, String> playerPrefixes = new HashMap<>();
    private final Map<String, String> playerSuffixes = new HashMap<>();
    private final Map<String, String> groupPrefixes = new HashMap<>();

    VaultChat(Permission permission) {
        this.permission = permission;
    }

    void setGroupPrefix(String group, String prefix) {
        groupPrefixes.put(VaultPlugin.key(group), prefix);
    }

    @Override
    public String getPlayerPrefix(String world, OfflinePlayer player) {
        String own = playerPrefixes.get(VaultPlugin.key(player.getName()));
        return own != null ? own : getGroupPrefix(world, permission.getPrimaryGroup(world, player));
    }

    @Override
    public String getPlayerSuffix(String world, OfflinePlayer player) {
        String own = playerSuffixes.get(VaultPlugin.key(player.getName()));
        return own != null ? own : getGroupSuffix(world, permission.getPrimaryGroup(world, player));
    }

    @Override
    public void setPlayerPrefix(Player player, String prefix) {
        playerPrefixes.put(VaultPlugin.key(player.getName()), prefix);
    }

    @Override
    public void setPlayerSuffix(Player player, String suffix) {
        playerSuffixes.put(VaultPlugin.key(player.getName()), suffix);
    }

    @Override
    public String getGroupPrefix(String world, String group) {
        return groupPrefixes.get(VaultPlugin.key(group));
    }

    @Override
    public String getGroupSuffix(String world, String group) {
        // No console verb or called member sets a group suffix, so groups have none.
        return null;
    }
}
