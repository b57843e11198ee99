/*
 * Tracks, per player, which other players they see in lobby worlds, and hands out a hotbar item
 * that shows that choice. States live in a UUID map where a missing entry means ALL.
 * toggleVisibility cycles ALL, NONE and VIP_ONLY, and setVisibility stores the new state, hides or
 * shows the others, replaces the item, sends a message and plays a sound. On join, the joiner's
 * own view is applied after a 5-tick delay, and the joiner is hidden from others whose state asks
 * for it. When save-preference is on, states are written to PlayerPreferences at quit and read
 * back at join.
 */
package com.zennetix.managers;

import com.zennetix.ZenneTix;
import com.zennetix.utils.ItemBuilder;
import com.zennetix.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class PlayerHiderManager implements Listener {

    public enum VisibilityState {
        ALL,      // Show all players
        NONE,     // Hide all players
        VIP_ONLY  // Show only VIP players
    }

    private final ZenneTix plugin;
    /**
     * Holds only states that were set or restored. A player with no entry counts as ALL, so
     * removing an entry resets them to seeing everyone on the next read.
     */
    private final Map<UUID, VisibilityState> playerVisibility = new ConcurrentHashMap<>();

    private boolean enabled;
    private int itemSlot;
    private Material showAllMaterial;
    private Material hideAllMaterial;
    private Material vipOnlyMaterial;
    private String showAllName;
    private String hideAllName;
    private String vipOnlyName;
    private List<String> showAllLore;
    private List<String> hideAllLore;
    private List<String> vipOnlyLore;
    private String vipPermission;
    private boolean savePreference;
    private boolean particlesEnabled;
    private BukkitTask particleTask;

    /**
     * Config must be loaded before the check, because particlesEnabled is only set by loadConfig.
     */
    public PlayerHiderManager(ZenneTix plugin) {
        this.plugin = plugin;
        loadConfig();
        if (particlesEnabled) {
            startParticleTask();
        }
    }

    private void loadConfig() {
        ConfigManager config = plugin.getConfigManager();

        enabled = config.getBoolean("items.player-hider.enabled", true);
        itemSlot = config.getInt("items.player-hider.slot", 4);

        // Materials
        String showMat = config.getString("items.player-hider.show-all.material", "LIME_DYE");
        String hideMat = config.getString("items.player-hider.hide-all.material", "GRAY_DYE");
        String vipMat = config.getString("items.player-hider.vip-only.material", "YELLOW_DYE");

        // The three names share one try, so one unknown name, such as a hide material of GRAY_DY,
        // resets all three to the dye defaults, valid ones included. Names are upper-cased first,
        // so lime_dye is accepted.
        try {
            showAllMaterial = Material.valueOf(showMat.toUpperCase());
            hideAllMaterial = Material.valueOf(hideMat.toUpperCase());
            vipOnlyMaterial = Material.valueOf(vipMat.toUpperCase());
        } catch (IllegalArgumentException e) {
            showAllMaterial = Material.LIME_DYE;
            hideAllMaterial = Material.GRAY_DYE;
            vipOnlyMaterial = Material.YELLOW_DYE;
        }

        // Names
        showAllName = config.getString("items.player-hider.show-all.name", "&a&lPlayers: &fVisible");
        hideAllName = config.getString("items.player-hider.hide-all.name", "&c&lPlayers: &fHidden");
        vipOnlyName = config.getString("items.player-hider.vip-only.name", "&e&lPlayers: &fVIP Only");

        // Lores
        showAllLore = config.getStringList("items.player-hider.show-all.lore");
        hideAllLore = config.getStringList("items.player-hider.hide-all.lore");
        vipOnlyLore = config.getStringList("items.player-hider.vip-only.lore");

        // An empty or missing lore list falls back to a built-in three-line lore, and
        // Arrays.asList gives a fixed-size list.
        if (showAllLore.isEmpty()) {
            showAllLore = Arrays.asList(
                "&7You can see all players",
                "",
                "&eClick to cycle visibility!"
            );
        }

        if (hideAllLore.isEmpty()) {
            hideAllLore = Arrays.asList(
                "&7All players are hidden",
                "",
                "&eClick to cycle visibility!"
            );
        }

        if (vipOnlyLore.isEmpty()) {
            vipOnlyLore = Arrays.asList(
                "&7Only VIP players visible",
                "",
                "&eClick to cycle visibility!"
            );
        }

        // VIP permission
        vipPermission = config.getString("items.player-hider.vip-permission", "zennetix.vip");
        savePreference = config.getBoolean("items.player-hider.save-preference", false);

        particlesEnabled = config.getBoolean("items.player-hider.particles", false);
    }

    private void startParticleTask() {
        // Runs 20 ticks after start and then every 20 ticks. Only players in a lobby world whose
        // state is ALL get the sparkle, and Player.spawnParticle shows it to that player alone.
        particleTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (!plugin.isLobbyWorld(player.getWorld().getName())) continue;

                VisibilityState state = getVisibility(player);
                if (state == VisibilityState.ALL) {
                    // A green sparkle over the head tells the player that everyone is visible.
                    player.spawnParticle(Particle.HAPPY_VILLAGER, player.getLocation().add(0, 2.2, 0),
                        3, 0.3, 0.1, 0.3, 0);
                }
            }
        }, 20L, 20L); // Every second
        plugin.registerTask(particleTask);
    }

    public void toggleVisibility(Player player) {
        VisibilityState current = getVisibility(player);
        // The cycle goes ALL, then NONE, then VIP_ONLY, then back. A player with no entry starts
        // at ALL, so the first click hides everyone.
        VisibilityState next = switch (current) {
            case ALL -> VisibilityState.NONE;
            case NONE -> VisibilityState.VIP_ONLY;
            case VIP_ONLY -> VisibilityState.ALL;
        };
        setVisibility(player, next);
    }

    public void setVisibility(Player player, VisibilityState state) {
        // The state is stored before applyVisibility and updateItem, because both read it back
        // through getVisibility.
        playerVisibility.put(player.getUniqueId(), state);

        // Apply visibility
        applyVisibility(player);

        // Update item
        updateItem(player);

        // Send message
        String message = switch (state) {
            case ALL -> plugin.getConfigManager().getMessage("player-hider.show-all");
            case NONE -> plugin.getConfigManager().getMessage("player-hider.hide-all");
            case VIP_ONLY -> plugin.getConfigManager().getMessage("player-hider.vip-only");
        };
        player.sendMessage(MessageUtils.colorize(message));

        // Play sound
        try {
            // The configured name goes to Sound.valueOf unchanged, with no upper-casing as the
            // materials get. An unknown name throws IllegalArgumentException and the player just
            // gets no sound.
            Sound sound = Sound.valueOf(plugin.getConfigManager()
                .getString("items.player-hider.sound", "BLOCK_NOTE_BLOCK_PLING"));
            player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public VisibilityState getVisibility(Player player) {
        // Players without an entry get ALL, so callers never receive null.
        return playerVisibility.getOrDefault(player.getUniqueId(), VisibilityState.ALL);
    }

    public void applyVisibility(Player player) {
        // Outside a lobby world nothing is changed, so earlier hide and show calls stay in effect.
        if (!plugin.isLobbyWorld(player.getWorld().getName())) return;

        VisibilityState state = getVisibility(player);

        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other.equals(player)) continue;

            // Skip vanished players
            if (plugin.getVanishManager() != null && plugin.getVanishManager().isVanished(other)) {
                continue;
            }

            switch (state) {
                case ALL:
                    player.showPlayer(plugin, other);
                    break;
                case NONE:
                    player.hidePlayer(plugin, other);
                    break;
                case VIP_ONLY:
                    // The VIP permission is checked at call time, so a player who loses it later
                    // stays shown until this runs again.
                    if (other.hasPermission(vipPermission)) {
                        player.showPlayer(plugin, other);
                    } else {
                        player.hidePlayer(plugin, other);
                    }
                    break;
            }
        }
    }

    public void updateItem(Player player) {
        // When the item is disabled nothing is given. Otherwise the slot is overwritten, replacing
        // whatever was there.
        if (!enabled) return;

        ItemStack item = getVisibilityItem(player);
        player.getInventory().setItem(itemSlot, item);
    }

    /**
     * Gives a player the item of their saved state, when states are saved across joins.
     */
    public void restoreSavedItem(Player player) {
        if (savePreference) {
            updateItem(player);
        }
    }

    public ItemStack getVisibilityItem(Player player) {
        VisibilityState state = getVisibility(player);

        return switch (state) {
            case ALL -> new ItemBuilder(showAllMaterial)
                    .name(showAllName)
                    .lore(showAllLore)
                    .build();
            case NONE -> new ItemBuilder(hideAllMaterial)
                    .name(hideAllName)
                    .lore(hideAllLore)
                    .build();
            case VIP_ONLY -> new ItemBuilder(vipOnlyMaterial)
                    .name(vipOnlyName)
                    .lore(vipOnlyLore)
                    .build();
        };
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Joins outside a lobby world are ignored, including the restore of the saved state and
        // the hiding of the joiner from others.
        if (!plugin.isLobbyWorld(player.getWorld().getName())) return;

        // The state saved at the last quit comes back from playerdata/<uuid>.yml
        if (savePreference) {
            // putIfAbsent keeps a state still held in memory over the saved one. The stored string
            // is turned back into the enum by its name.
            playerVisibility.putIfAbsent(player.getUniqueId(), VisibilityState.valueOf(
                PlayerPreferences.get(plugin, player.getUniqueId()).getPlayerHiderState()));
        }

        // Apply with delay
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            applyVisibility(player);

            // Hide this player from others based on their preferences
            for (Player other : Bukkit.getOnlinePlayers()) {
                if (other.equals(player)) continue;

                VisibilityState otherState = getVisibility(other);
                // Only NONE and VIP_ONLY lead to a hide call. Viewers with ALL get no call for the
                // joiner, and vanish is not checked here.
                switch (otherState) {
                    case NONE:
                        other.hidePlayer(plugin, player);
                        break;
                    case VIP_ONLY:
                        if (!player.hasPermission(vipPermission)) {
                            other.hidePlayer(plugin, player);
                        }
                        break;
                }
            }
        }, 5L);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        // Saved to the player's preferences, since cleanup drops the in-memory state at quit
        if (savePreference) {
            PlayerPreferences prefs = PlayerPreferences.get(plugin, player.getUniqueId());
            prefs.setPlayerHiderState(getVisibility(player).name());
            prefs.save();
        }

        if (!savePreference) {
            playerVisibility.remove(player.getUniqueId());
        }
    }

    /**
     * Counts from the viewer's state and permissions alone. Vanished players and the world are not
     * checked, so the number can differ from who is actually hidden.
     */
    public int getVisiblePlayerCount(Player player) {
        int count = 0;
        VisibilityState state = getVisibility(player);

        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other.equals(player)) continue;

            boolean visible = switch (state) {
                case ALL -> true;
                case NONE -> false;
                case VIP_ONLY -> other.hasPermission(vipPermission);
            };

            if (visible) count++;
        }

        return count;
    }

    public int getHiddenPlayerCount(Player player) {
        // Gives the other players minus the visible ones. With 10 online and VIP_ONLY, where 3 of
        // the other 9 hold the VIP permission, the result is 10 - 1 - 3 = 6.
        return Bukkit.getOnlinePlayers().size() - 1 - getVisiblePlayerCount(player);
    }

    public void showAllPlayers(Player player) {
        setVisibility(player, VisibilityState.ALL);
    }

    public void hideAllPlayers(Player player) {
        setVisibility(player, VisibilityState.NONE);
    }

    public void resetAllVisibility() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Goes through setVisibility, so each online player also gets the show-all message,
            // the sound and a new item.
            setVisibility(player, VisibilityState.ALL);
        }
    }

    public List<Player> getPlayersHiding() {
        List<Player> hiding = new ArrayList<>();
        // Only entries whose player is online are returned, since Bukkit.getPlayer gives null for
        // the others. With save-preference on, entries of players who left stay in the map.
        for (Map.Entry<UUID, VisibilityState> entry : playerVisibility.entrySet()) {
            if (entry.getValue() != VisibilityState.ALL) {
                Player player = Bukkit.getPlayer(entry.getKey());
                if (player != null) {
                    hiding.add(player);
                }
            }
        }
        return hiding;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getItemSlot() {
        return itemSlot;
    }

    /**
     * Only the fields are re-read. Items already in inventories keep their old look until the next
     * updateItem. The particle task is started again, since ZenneTix.reload cancels it.
     */
    public void reload() {
        loadConfig();
        if (particlesEnabled) {
            startParticleTask();
        }
    }

    public void cleanup(Player player) {
        // Dropping the entry makes getVisibility return ALL for this UUID. Nothing is written to
        // the preference file here.
        playerVisibility.remove(player.getUniqueId());
    }
}
