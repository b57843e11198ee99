package standin.plugins;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Stand-in Vault permission provider: groups kept in memory by player name, set by `group`; every
 * player starts in "default". Permissions themselves are the server's own.
 */
final class VaultPermission extends Permission {

    static final String DEFAULT_GROUP = "default";

    private final Map<String, List<String>> playerGroups = new HashMap<>();
    private final Set<String> groups = new LinkedHashSet<>(List.of(DEFAULT_GROUP));

    /**
     * Makes a group the player's only, and so primary, group.
     */
    void setGroup(String name, String group) {
        groups.add(group);
        playerGroups.put(VaultPlugin.key(name), new ArrayList<>(List.of(group)));
    }

    private List<String> groupsOf(OfflinePlayer player) {
        return playerGroups.computeIfAbsent(VaultPlugin.key(player.getName()),
                name -> new ArrayList<>(List.of(DEFAULT_GROUP)));
    }

    @Override
    public String getPrimaryGroup(String world, OfflinePlayer player) {
        return groupsOf(player).get(0);
    }

    @Override
    public String[] getPlayerGroups(Player player) {
        return groupsOf(player).toArray(new String[0]);
    }

    @Override
    public boolean playerInGroup(Player player, String group) {
        return groupsOf(player).contains(group);
    }

    @Override
    public boolean playerAddGroup(Player player, String group) {
        List<String> list = groupsOf(player);
        if (list.contains(group)) {
            return false;
        }
        groups.add(group);
        return list.add(group);
    }

    @Override
    public boolean playerRemoveGroup(Player player, String group) {
        List<String> list = groupsOf(player);
        // A player always keeps one group, which is their primary group.
        return list.size() > 1 && list.remove(group);
    }

    @Override
    public String[] getGroups() {
        return groups.toArray(new String[0]);
    }

    @Override
    public boolean has(Player player, String permission) {
        return player.hasPermission(permission);
    }

    @Override
    public boolean playerAdd(Player player, String permission) {
        // Permissions are the server's own (console verb perm); this provider keeps groups only.
        throw new UnsupportedOperationException("Permissions are set with the server's perm verb");
    }

    @Override
    public boolean playerRemove(Player player, String permission) {
        throw new UnsupportedOperationException("Permissions are set with the server's perm verb");
    }
}
