/*
 * One object holds the plugins, commands, worlds and players of the process, and owns managers
 * made once in its fields. Plugins load and enable only when a caller asks, and players come and
 * go through join and quit, which fire their events.
 */
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarFile;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.advancement.Advancement;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

import standin.Out;

/**
 * Stand-in Paper server: the one server of the process. It loads plugins from their plugin.yml,
 * keeps worlds and players, dispatches commands, and owns the managers that Bukkit hands out.
 */
public class Server {
    private final File runFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Messenger messenger = new Messenger();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Long> firstPlayed = new HashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<JavaPlugin> loadOrder = new ArrayList<>();

    public Server(File runFolder) {
        this.runFolder = runFolder;
        worlds.put("world", new World("world"));
    }

    // ---------------------------------------------------------------- plugins

    /**
     * Stand-in: adds a plugin instance made by the server itself (the stand-in outside plugins).
     */
    public void addPlugin(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.init(this, description, new File(new File(runFolder, "plugins"), description.getName()));
        pluginManager.addPlugin(plugin);
        loadOrder.add(plugin);
        for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey(), plugin);
            Map<String, Object> settings = entry.getValue();
            if (settings.get("permission") != null) {
                command.setPermission(String.valueOf(settings.get("permission")));
            }
            command.setUsage(settings.get("usage") == null ? "" : String.valueOf(settings.get("usage")));
            List<String> aliases = new ArrayList<>();
            if (settings.get("aliases") instanceof List<?> list) {
                list.forEach(a -> aliases.add(String.valueOf(a)));
            } else if (settings.get("aliases") != null) {
                aliases.add(String.valueOf(settings.get("aliases")));
            }
            // The first plugin to claim a name or alias keeps it, and no plugin:command form is
            // registered, which Bukkit adds for every command.
            commands.putIfAbsent(entry.getKey().toLowerCase(), command);
            aliases.forEach(a -> commands.putIfAbsent(a.toLowerCase(), command));
        }
    }

    /**
     * Stand-in: loads a plugin jar, or with null the plugin whose plugin.yml is on the class path.
     */
    public JavaPlugin loadPlugin(File jar) throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        PluginDescriptionFile description;
        if (jar == null) {
            try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
                if (in == null) {
                    throw new IllegalStateException("No plugin.yml on the class path");
                }
                description = new PluginDescriptionFile(in);
            }
        } else {
            try (JarFile file = new JarFile(jar)) {
                if (file.getEntry("plugin.yml") == null) {
                    throw new IllegalStateException(jar + " has no plugin.yml");
                }
                try (InputStream in = file.getInputStream(file.getEntry("plugin.yml"))) {
                    description = new PluginDescriptionFile(in);
                }
            }
            loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, loader);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        addPlugin(plugin, description);
        return plugin;
    }

    /**
     * Stand-in: enables every plugin not yet enabled, in load order.
     */
    public void enablePlugins() {
        for (JavaPlugin plugin : loadOrder) {
            if (!plugin.isEnabled()) {
                Out.println("[INFO] Enabling " + plugin.getDescription().getFullName());
                try {
                    plugin.setEnabled(true);
                } catch (Throwable e) {
                    Out.println("[SEVERE] Error occurred while enabling " + plugin.getName() + ": " + e);
                    e.printStackTrace(System.out);
                }
            }
        }
    }

    /**
     * Stand-in: disables every plugin, last loaded first, cancelling their tasks and handlers.
     */
    public void disablePlugins() {
        for (JavaPlugin plugin : reversed(loadOrder)) {
            if (plugin.isEnabled()) {
                Out.println("[INFO] Disabling " + plugin.getDescription().getFullName());
                try {
                    plugin.setEnabled(false);
                } catch (Throwable e) {
                    Out.println("[SEVERE] Error occurred while disabling " + plugin.getName() + ": " + e);
                    e.printStackTrace(System.out);
                }
                // Cleanup runs only for an enabled plugin and leaves the messenger alone, whose
                // channels Bukkit also unregisters on disable.
                scheduler.cancelTasks(plugin);
                pluginManager.unregister(plugin);
                servicesManager.unregisterAll(plugin);
            }
        }
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    public PluginCommand getPluginCommand(Plugin plugin, String name) {
        PluginCommand command = commands.get(name.toLowerCase());
        return command != null && command.getPlugin() == plugin ? command : null;
    }

    /**
     * Stand-in: every command name and alias known.
     */
    public Map<String, PluginCommand> getCommandMap() {
        return commands;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" +");
        String label = parts[0].toLowerCase();
        if (label.startsWith("/")) {
            label = label.substring(1);
        }
        Command command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            Out.println("[SEVERE] Unhandled exception executing command '" + commandLine + "': " + e);
            e.printStackTrace(System.out);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    // ---------------------------------------------------------------- players

    /**
     * Stand-in: a player joins at the spawn of "world".
     */
    public Player join(String name) {
        if (getPlayerExact(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        boolean playedBefore = firstPlayed.containsKey(name.toLowerCase());
        long first = firstPlayed.computeIfAbsent(name.toLowerCase(), k -> System.currentTimeMillis());
        Player player = new Player(name, worlds.get("world").getSpawnLocation(), playedBefore, first);
        players.put(name.toLowerCase(), player);
        PlayerJoinEvent event = new PlayerJoinEvent(player,
                Component.text(name + " joined the game", NamedTextColor.YELLOW));
        pluginManager.callEvent(event);
        if (event.joinMessage() != null) {
            broadcast(event.joinMessage());
        }
        return player;
    }

    /**
     * Stand-in: a player leaves: the open view closes, then the quit event and message.
     */
    public void quit(Player player) {
        if (!players.containsKey(player.getName().toLowerCase())) {
            return;
        }
        player.closeInventory();
        PlayerQuitEvent event = new PlayerQuitEvent(player,
                Component.text(player.getName() + " left the game", NamedTextColor.YELLOW));
        pluginManager.callEvent(event);
        players.remove(player.getName().toLowerCase());
        player.setOnline(false);
        if (event.quitMessage() != null) {
            broadcast(event.quitMessage());
        }
    }

    public Collection<? extends Player> getOnlinePlayers() {
        // A snapshot: later joins and quits do not show in it, unlike Bukkit's live read-only
        // view.
        return Collections.unmodifiableCollection(new ArrayList<>(players.values()));
    }

    public Player getPlayer(UUID id) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        // Takes the first prefix match in join order, where Bukkit picks the match whose name is
        // closest in length.
        for (Player player : players.values()) {
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())) {
                return player;
            }
        }
        return null;
    }

    public int getMaxPlayers() {
        // Fixed at 100 rather than read from server settings.
        return 100;
    }

    public int broadcast(Component message) {
        for (Player player : players.values()) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
        return players.size();
    }

    // ---------------------------------------------------------------- worlds and the rest

    public World getWorld(String name) {
        // Looks the name up with its case, where Bukkit ignores case.
        return worlds.get(name);
    }

    /**
     * Stand-in: the world of that name, made on first use.
     */
    public World getOrCreateWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        if (size % 9 != 0 || size <= 0 || size > 54) {
            throw new IllegalArgumentException("Chest inventories must have a size that is a multiple of 9, between 9 and 54");
        }
        // The holder argument is ignored here, where Bukkit's inventory keeps it for getHolder.
        return new Inventory(size, title);
    }

    public Iterator<Advancement> advancementIterator() {
        return Collections.emptyIterator();
    }

    public double[] getTPS() {
        // Always reports a full 20 ticks per second for all three averages, where Paper measures
        // them.
        return new double[] {20.0, 20.0, 20.0};
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }
}
