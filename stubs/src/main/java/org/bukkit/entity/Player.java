package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

import standin.Out;

/**
 * Stand-in Paper server: a connected player. Everything a player gets is printed, one line each.
 */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    private final String name;
    private final boolean playedBefore;
    private final long firstPlayed;
    private boolean online = true;
    private boolean op;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean allowFlight;
    private boolean flying;
    private int level;
    private float exp;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Inventory craftingInventory = new Inventory(5, Component.text("Crafting"));
    private InventoryView openView;
    private Scoreboard scoreboard;
    private final Component displayName;
    private Component playerListName;
    private Component tabHeader = Component.empty();
    private Component tabFooter = Component.empty();
    private final Set<UUID> hiddenPlayers = new HashSet<>();
    private final Map<String, Integer> statistics = new HashMap<>();

    public Player(String name, Location location, boolean playedBefore, long firstPlayed) {
        super(offlineUuid(name), location);
        this.name = name;
        this.playedBefore = playedBefore;
        this.firstPlayed = firstPlayed;
        this.displayName = Component.text(name);
        this.playerListName = Component.text(name);
        this.openView = new InventoryView(craftingInventory, inventory, this, Component.text("Crafting"));
    }

    /**
     * Stand-in: the fixed UUID a name gets, as an offline-mode server gives it.
     */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void print(String kind, String text) {
        Out.toPlayer(name, kind, text);
    }

    // ---------------------------------------------------------------- identity and permissions

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    /**
     * Stand-in: marks the player gone after quit.
     */
    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    public long getFirstPlayed() {
        return firstPlayed;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    /**
     * Stand-in: sets or clears (null) a permission of this player.
     */
    public void setPermission(String permission, Boolean value) {
        if (value == null) {
            permissions.remove(permission.toLowerCase());
        } else {
            permissions.put(permission.toLowerCase(), value);
        }
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission.toLowerCase());
        if (set != null) {
            return set;
        }
        return Bukkit.getServer().getPluginManager().permissionDefault(permission, op);
    }

    /**
     * Always 0 here, whereas the server reports the measured latency of the connection.
     */
    public int getPing() {
        return 0;
    }

    // ---------------------------------------------------------------- what the player gets

    @Override
    public void sendMessage(String message) {
        print("message", message.replace('\u00a7', '&'));
    }

    @Override
    public void sendMessage(Component message) {
        print("message", LEGACY.serialize(message));
    }

    @Override
    public void sendActionBar(Component message) {
        print("actionbar", LEGACY.serialize(message));
    }

    @Override
    public void showTitle(Title title) {
        print("title", LEGACY.serialize(title.title()) + " | " + LEGACY.serialize(title.subtitle()));
    }

    @Override
    public void sendPlayerListHeaderAndFooter(Component header, Component footer) {
        if (!header.equals(tabHeader) || !footer.equals(tabFooter)) {
            print("tab", LEGACY.serialize(header).replace("\n", "\\n") + " || "
                    + LEGACY.serialize(footer).replace("\n", "\\n"));
        }
        tabHeader = header;
        tabFooter = footer;
    }

    public Component getPlayerListHeader() {
        return tabHeader;
    }

    public Component getPlayerListFooter() {
        return tabFooter;
    }

    public Component displayName() {
        return displayName;
    }

    public Component playerListName() {
        return playerListName;
    }

    public void playerListName(Component name) {
        this.playerListName = name == null ? Component.text(this.name) : name;
    }

    /**
     * Only the sound name is printed here and the location, volume, pitch and category are
     * ignored, whereas the server plays the sound at that spot; the other playSound overloads
     * below do the same.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        print("sound", sound.name());
    }

    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        print("sound", sound.name());
    }

    public void playSound(Location location, String sound, SoundCategory category, float volume, float pitch) {
        print("sound", sound);
    }

    /**
     * Does nothing here, whereas the server stops the sounds on the client; stopSound below is
     * empty too.
     */
    public void stopAllSounds() {
    }

    public void stopSound(Sound sound) {
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        // Only the particle name is printed, and count, offsets and extra are ignored.
        print("particle", particle.name());
    }

    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!Bukkit.getServer().getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Channel " + channel + " is not registered by " + source.getName());
        }
        print("plugin message", channel + " " + readable(message));
        standin.plugins.Builtins.pluginMessage(this, channel, message);
    }

    private static String readable(byte[] message) {
        List<String> parts = new ArrayList<>();
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(message));
        try {
            while (in.available() > 0) {
                parts.add(in.readUTF());
            }
        } catch (java.io.IOException e) {
            parts.add("(" + message.length + " bytes)");
        }
        return String.join(" ", parts);
    }

    public boolean performCommand(String command) {
        return Bukkit.getServer().dispatchCommand(this, command);
    }

    /**
     * Disconnects the player with a reason, as a kick does.
     */
    public void kick(Component reason) {
        print("kicked", LEGACY.serialize(reason));
        Bukkit.getServer().quit(this);
    }

    // ---------------------------------------------------------------- state

    /**
     * Stand-in: moves the player without a teleport (the console's move).
     */
    public void setLocation(Location location) {
        super.teleport(location);
    }

    @Override
    public void setVelocity(org.bukkit.util.Vector velocity) {
        super.setVelocity(velocity);
        print("velocity", velocity.toString());
    }

    @Override
    public boolean teleport(Location target) {
        // Fires no PlayerTeleportEvent and always returns true, whereas on the server that event
        // can be cancelled and the teleport then returns false; here only a change of world fires
        // an event.
        World from = getWorld();
        super.teleport(target);
        print("teleport", target.toString());
        if (from != target.getWorld()) {
            Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
        }
        return true;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        if (mode == gameMode) {
            return;
        }
        PlayerGameModeChangeEvent event = new PlayerGameModeChangeEvent(this, mode);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        gameMode = mode;
        boolean flies = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        allowFlight = flies;
        flying = mode == GameMode.SPECTATOR;
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean allowFlight) {
        if (!allowFlight) {
            flying = false;
        }
        this.allowFlight = allowFlight;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean flying) {
        if (flying && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        this.flying = flying;
    }

    public boolean isOnGround() {
        // Derived from flying alone, whereas the server takes it from the movement the client
        // reports.
        return !flying;
    }

    public int getLevel() {
        return level;
    }

    public float getExp() {
        return exp;
    }

    public int getExpToLevel() {
        return level <= 15 ? 2 * level + 7 : level <= 30 ? 5 * level - 38 : 9 * level - 158;
    }

    public int getTotalExperience() {
        // Computed from level and exp, whereas the server keeps total experience as a counter of
        // its own; for example, level 2 with exp 0.5 gives 7 + 9 for levels 0 and 1, plus
        // round(0.5 × 11) = 6, so 22.
        int total = 0;
        for (int l = 0; l < level; l++) {
            total += l <= 15 ? 2 * l + 7 : l <= 30 ? 5 * l - 38 : 9 * l - 158;
        }
        return total + Math.round(exp * getExpToLevel());
    }

    public int getStatistic(Statistic statistic) {
        return statistics.getOrDefault(statistic.name(), 0);
    }

    public int getStatistic(Statistic statistic, Material material) {
        return statistics.getOrDefault(statistic.name() + ":" + material.name(), 0);
    }

    /**
     * Stand-in: counts what the console's verbs cause to the player.
     *
     * @param statistic the statistic
     * @param material the block of a block statistic, or null
     * @param amount what to add
     */
    public void incrementStatistic(Statistic statistic, Material material, int amount) {
        statistics.merge(statistic.name() + (material == null ? "" : ":" + material.name()), amount, Integer::sum);
    }

    public AdvancementProgress getAdvancementProgress(Advancement advancement) {
        // A fixed progress that answers false whatever the player has done, whereas the server
        // tracks the player's real criteria.
        return () -> false;
    }

    public Scoreboard getScoreboard() {
        return scoreboard == null ? Bukkit.getScoreboardManager().getMainScoreboard() : scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    // ---------------------------------------------------------------- other players

    public void hidePlayer(Plugin plugin, Player player) {
        // The plugin argument is ignored, so one set serves all plugins and any showPlayer call
        // shows the player again, whereas the server keeps hides per plugin until every hiding
        // plugin shows the player.
        if (player != this) {
            hiddenPlayers.add(player.getUniqueId());
        }
    }

    public void showPlayer(Plugin plugin, Player player) {
        hiddenPlayers.remove(player.getUniqueId());
    }

    public boolean canSee(Player player) {
        return !hiddenPlayers.contains(player.getUniqueId());
    }

    // ---------------------------------------------------------------- inventories

    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    /**
     * Opens an inventory; one already open is closed first, with its close event, as the server does.
     */
    public InventoryView openInventory(Inventory inventory) {
        if (openView.getTopInventory() != craftingInventory) {
            closeOpenView();
        }
        openView = new InventoryView(inventory, this.inventory, this, inventory.title());
        inventory.getViewers().add(this);
        print("inventory", LEGACY.serialize(inventory.title()) + " (" + inventory.getSize() + " slots)");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && !item.getType().isAir()) {
                print("slot " + slot, item.describe());
            }
        }
        return openView;
    }

    public void closeInventory() {
        if (openView.getTopInventory() != craftingInventory) {
            closeOpenView();
            print("inventory", "closed");
        }
    }

    private void closeOpenView() {
        InventoryView old = openView;
        openView = new InventoryView(craftingInventory, inventory, this, Component.text("Crafting"));
        old.getTopInventory().getViewers().remove(this);
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(old));
    }

    /**
     * Stand-in: true while a view other than the player's own is open.
     */
    public boolean hasOpenView() {
        return openView.getTopInventory() != craftingInventory;
    }

    /**
     * Stand-in: the hidden players, for the console's look.
     */
    public Set<UUID> getHiddenPlayers() {
        return hiddenPlayers;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Player p && p.getUniqueId().equals(getUniqueId());
    }

    @Override
    public int hashCode() {
        return getUniqueId().hashCode();
    }

    @Override
    public String toString() {
        return "Player{" + name + "}";
    }
}
