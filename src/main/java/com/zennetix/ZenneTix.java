package com.zennetix;

import com.zennetix.api.ZenneTixAPI;
import com.zennetix.commands.FlyCommand;
import com.zennetix.commands.GamemodeCommand;
import com.zennetix.commands.LeaveQueueCommand;
import com.zennetix.commands.LobbyCommand;
import com.zennetix.commands.LobbySetupCommand;
import com.zennetix.commands.MainCommand;
import com.zennetix.commands.OpenMenuCommand;
import com.zennetix.commands.VanishCommand;
import com.zennetix.gui.GadgetMenuGUI;
import com.zennetix.hooks.FloodgateHook;
import com.zennetix.hooks.MultiverseInventoriesHook;
import com.zennetix.hooks.PlaceholderAPIHook;
import com.zennetix.hooks.ProtocolLibHook;
import com.zennetix.hooks.VaultHook;
import com.zennetix.listeners.ChatListener;
import com.zennetix.listeners.ItemInteractListener;
import com.zennetix.listeners.JoinQuitListener;
import com.zennetix.listeners.MenuClickListener;
import com.zennetix.listeners.WorldProtectionListener;
import com.zennetix.managers.ChatManager;
import com.zennetix.managers.ConfigManager;
import com.zennetix.managers.HologramManager;
import com.zennetix.managers.LobbyItemManager;
import com.zennetix.managers.MenuManager;
import com.zennetix.managers.MovementManager;
import com.zennetix.managers.PlayerHiderManager;
import com.zennetix.managers.PlayerPreferences;
import com.zennetix.managers.ProxyManager;
import com.zennetix.managers.ScoreboardManager;
import com.zennetix.managers.TablistManager;
import com.zennetix.managers.VanishManager;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * ZenneTix - an all-in-one hub plugin.
 * <p>
 * This plugin provides a lobby solution including:
 * <ul>
 *   <li>Lobby item management</li>
 *   <li>Bedrock Edition support via Floodgate</li>
 *   <li>Scoreboards and tablists</li>
 *   <li>Chat formatting, anti-swear and chat lock</li>
 *   <li>Vanish mode</li>
 *   <li>Holograms and movement mechanics</li>
 *   <li>Player hider</li>
 *   <li>MultiverseInventories integration</li>
 * </ul>
 * </p>
 */
public final class ZenneTix extends JavaPlugin {

    /**
     * Set at the very start of onEnable and cleared at the very end of onDisable, so getInstance
     * returns null before enable and after disable.
     */
    private static ZenneTix instance;

    // API hooks
    private PlaceholderAPIHook placeholderAPIHook;
    private VaultHook vaultHook;
    private ProtocolLibHook protocolLibHook;
    private MultiverseInventoriesHook multiverseInventoriesHook;
    private FloodgateHook floodgateHook;

    // Managers
    private ConfigManager configManager;
    private LobbyItemManager lobbyItemManager;
    private MenuManager menuManager;
    private ScoreboardManager scoreboardManager;
    private TablistManager tablistManager;
    private ChatManager chatManager;
    private VanishManager vanishManager;
    private HologramManager hologramManager;
    private MovementManager movementManager;
    private ProxyManager proxyManager;
    private PlayerHiderManager playerHiderManager;

    // Listeners that need reference
    private MenuClickListener menuClickListener;

    // Registered components tracking
    private final List<Listener> registeredListeners = new ArrayList<>();
    /**
     * Only tasks passed through registerTask land here. Only those are cancelled on reload and
     * disable; anything scheduled directly is not tracked.
     */
    private final List<BukkitTask> registeredTasks = new ArrayList<>();

    // Proxy channel tracking
    private boolean proxyChannelsRegistered = false;
    /**
     * Holds the channel name from the start of proxy setup. If a later setup step throws, it keeps
     * that name while proxyChannelsRegistered is false, so callers should test isProxyEnabled
     * rather than this value.
     */
    private String registeredProxyChannel = null;

    @Override
    public void onEnable() {
        // Assigned first so that the managers, hooks and listeners built below can already reach
        // the plugin through getInstance.
        instance = this;
        long startTime = System.currentTimeMillis();

        // Display startup banner
        logBanner();

        // Initialize configuration manager and load all configs
        log(Level.INFO, "Loading configurations...");
        // Configs must be loaded before anything below, because hooks, managers, listeners and
        // commands all read config flags while they are being built.
        this.configManager = new ConfigManager(this);

        configManager.loadAllConfigs();

        // Initialize the API before the hooks
        ZenneTixAPI.init(this);

        // Initialize plugin hooks (PlaceholderAPI, Vault, ProtocolLib, etc.)
        log(Level.INFO, "Initializing plugin hooks...");
        initializeHooks();

        // Initialize managers
        log(Level.INFO, "Initializing feature managers...");
        // Must run before registerListeners, which registers the movement, vanish and player hider
        // managers as listeners only when these fields are non-null.
        initializeManagers();

        // Register all event listeners
        log(Level.INFO, "Registering event listeners...");
        registerListeners();

        // Register commands
        log(Level.INFO, "Registering commands...");
        registerCommands();

        // Display completion message with timing
        long loadTime = System.currentTimeMillis() - startTime;
        log(Level.INFO, "ZenneTix has been enabled! (Took " + loadTime + "ms)");
        // This counts only tasks that were tracked during enable. Tasks that managers schedule
        // later are not included.
        log(Level.INFO, "Registered " + registeredListeners.size() + " listeners, " + registeredTasks.size() + " tasks");

        // Log lobby worlds status
        List<String> lobbyWorlds = configManager.getStringList("settings.lobby-worlds");
        // An empty list only logs a warning. Enabling continues, and isLobbyWorld then returns
        // false for every world.
        if (lobbyWorlds.isEmpty()) {
            log(Level.WARNING, "No lobby worlds configured! Use /setlobby to set up.");
        } else {
            log(Level.INFO, "Lobby worlds: " + String.join(", ", lobbyWorlds));
        }

        // Log proxy status
        if (proxyChannelsRegistered) {
            log(Level.INFO, "Proxy support: ENABLED (" + registeredProxyChannel + ")");
        }

        // Log MV-Inventories integration status
        if (hasMultiverseInventories()) {
            log(Level.INFO, "MultiverseInventories integration: ACTIVE");
        }
    }

    @Override
    public void onDisable() {
        // Cancel all tasks first
        registeredTasks.forEach(BukkitTask::cancel);
        // Tasks are cancelled before managers shut down, so no repeating task runs against a
        // manager that is being torn down.
        registeredTasks.clear();
        // A server stop saves players after plugins are disabled, so gadget armor goes back here
        Bukkit.getOnlinePlayers().forEach(player -> GadgetMenuGUI.cleanup(player.getUniqueId()));

        // Unregister all listeners
        registeredListeners.forEach(HandlerList::unregisterAll);
        registeredListeners.clear();

        // Shutdown managers
        if (scoreboardManager != null) {
            scoreboardManager.shutdown();
        }
        if (tablistManager != null) {
            tablistManager.shutdown();
        }
        if (hologramManager != null) {
            hologramManager.shutdown();
        }
        if (menuManager != null) {
            menuManager.closeAllMenus();
        }
        if (proxyManager != null) {
            proxyManager.shutdown();
        }

        // Unregister plugin channels
        unregisterProxyChannels();

        // Save any pending data
        if (configManager != null) {
            configManager.saveAllConfigs();
        }
        // Player preferences are cached per plugin life; unsaved changes reach disk here.
        PlayerPreferences.clearCache();

        log(Level.INFO, "ZenneTix has been disabled!");
        instance = null;
    }

    /**
     * Displays the plugin banner in console.
     */
    private void logBanner() {
        getLogger().info("");
        getLogger().info("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        getLogger().info("\u2551         ULTIMATE LOBBY v" + getDescription().getVersion() + "         \u2551");
        getLogger().info("\u2551     All-in-One Hub Management        \u2551");
        getLogger().info("\u2551     PaperMC 1.21.1 - 1.21.4          \u2551");
        getLogger().info("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
        getLogger().info("");
    }

    /**
     * Initializes all plugin hooks for external plugin integration.
     * Called before managers are initialized.
     */
    private void initializeHooks() {
        // PlaceholderAPI hook
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            this.placeholderAPIHook = new PlaceholderAPIHook(this);
            placeholderAPIHook.register();
            log(Level.INFO, "  ✓ Hooked into PlaceholderAPI");
        } else {
            log(Level.WARNING, "  ✗ PlaceholderAPI not found - placeholders will not work");
        }

        // Vault hook
        if (Bukkit.getPluginManager().getPlugin("Vault") != null) {
            this.vaultHook = new VaultHook(this);

            // The & does not short-circuit, so each service is set up even when one before it is
            // missing. vaultHook stays non-null either way, so hasVault reports true even when
            // services are missing.
            if (vaultHook.setupEconomy() & vaultHook.setupPermissions() & vaultHook.setupChat()) {
                log(Level.INFO, "  ✓ Hooked into Vault (Economy, Permissions, Chat)");
            } else {
                log(Level.WARNING, "  ✗ Vault found but some services unavailable");
            }
        } else {
            log(Level.WARNING, "  ✗ Vault not found - economy/permissions features limited");
        }

        // ProtocolLib hook
        if (Bukkit.getPluginManager().getPlugin("ProtocolLib") != null) {
            this.protocolLibHook = new ProtocolLibHook(this);
            log(Level.INFO, "  ✓ Hooked into ProtocolLib");
        } else {
            log(Level.INFO, "  ○ ProtocolLib not found - using fallback methods");
        }

        // Multiverse-Inventories hook
        if (Bukkit.getPluginManager().getPlugin("Multiverse-Inventories") != null) {
            this.multiverseInventoriesHook = new MultiverseInventoriesHook(this);
            // The hook object is kept even when it reports it is disabled.
            // hasMultiverseInventories checks isEnabled, not just presence.
            if (multiverseInventoriesHook.isEnabled()) {
                log(Level.INFO, "  ✓ Hooked into Multiverse-Inventories");
            } else {
                log(Level.WARNING, "  ✗ Multiverse-Inventories found but hook failed");
            }
        } else {
            log(Level.INFO, "  ○ Multiverse-Inventories not found");
        }

        // Floodgate hook (Bedrock Edition support)
        if (Bukkit.getPluginManager().getPlugin("floodgate") != null) {
            this.floodgateHook = new FloodgateHook(this);
            log(Level.INFO, "  ✓ Floodgate integration enabled");
        } else {
            log(Level.INFO, "  ○ Floodgate not found - Bedrock Forms disabled");
        }
    }

    /**
     * Initializes all feature managers.
     */
    private void initializeManagers() {
        // Core managers (always enabled)
        this.lobbyItemManager = new LobbyItemManager(this);
        this.menuManager = new MenuManager(this);

        // Feature managers (conditionally enabled based on config)
        if (configManager.getBoolean("scoreboard.enabled")) {
            this.scoreboardManager = new ScoreboardManager(this);
            log(Level.INFO, "  ✓ ScoreboardManager enabled");
        }

        if (configManager.getBoolean("tablist.enabled")) {
            this.tablistManager = new TablistManager(this);
            log(Level.INFO, "  ✓ TablistManager enabled");
        }

        // ChatListener below is also registered for command-blocker alone. In that case it runs
        // while getChatManager returns null.
        if (configManager.getBoolean("chat.format.enabled") ||
                configManager.getBoolean("chat.anti-swear.enabled") ||
                configManager.getBoolean("chat.lock.enabled")) {
            this.chatManager = new ChatManager(this);
            log(Level.INFO, "  ✓ ChatManager enabled");
        }

        if (configManager.getBoolean("vanish.enabled")) {
            this.vanishManager = new VanishManager(this);
            log(Level.INFO, "  ✓ VanishManager enabled");
        }

        if (configManager.getBoolean("holograms.enabled")) {
            this.hologramManager = new HologramManager(this);
            log(Level.INFO, "  ✓ HologramManager enabled");
        }

        if (configManager.getBoolean("movement.double-jump.enabled") ||
                configManager.getBoolean("movement.launchpads.enabled")) {
            this.movementManager = new MovementManager(this);
            log(Level.INFO, "  ✓ MovementManager enabled");
        }

        // Proxy manager (requires special initialization)
        if (configManager.getBoolean("proxy.enabled")) {
            initializeProxyManager();
        }

        // Player hider manager
        if (configManager.getBoolean("items.player-hider.enabled")) {
            this.playerHiderManager = new PlayerHiderManager(this);
            log(Level.INFO, "  ✓ PlayerHiderManager enabled");
        }
    }

    /**
     * Initializes the ProxyManager with proper channel registration.
     */
    private void initializeProxyManager() {
        // proxyType only appears in the log line. The channel is "BungeeCord" whatever type is
        // configured.
        String proxyType = configManager.getString("proxy.type", "BUNGEECORD").toUpperCase();

        try {
            // Register the BungeeCord plugin channel
            registeredProxyChannel = "BungeeCord";
            // The outgoing channel is registered before the manager exists, so the manager can
            // send as soon as it is created.
            getServer().getMessenger().registerOutgoingPluginChannel(this, registeredProxyChannel);

            // Create the manager first (it implements PluginMessageListener)
            this.proxyManager = new ProxyManager(this);

            // Register for incoming messages using the manager as the listener
            getServer().getMessenger().registerIncomingPluginChannel(this, registeredProxyChannel, proxyManager);

            // Set before onChannelReady so that isProxyEnabled already reports true inside it. If
            // onChannelReady throws, the catch clears the flag again.
            proxyChannelsRegistered = true;

            // Start the manager's channel-ready logic
            proxyManager.onChannelReady();

            log(Level.INFO, "  ✓ ProxyManager enabled (" + proxyType + ")");
            log(Level.INFO, "    → Channel: " + registeredProxyChannel);

        } catch (Exception e) {
            log(Level.SEVERE, "  ✗ Failed to initialize ProxyManager: " + e.getMessage());
            e.printStackTrace();
            this.proxyManager = null;
            proxyChannelsRegistered = false;
        }
    }

    /**
     * Unregisters proxy channels during shutdown.
     */
    private void unregisterProxyChannels() {
        // Only acts when setup fully succeeded. Both fields are reset afterwards, so a second call
        // does nothing.
        if (proxyChannelsRegistered && registeredProxyChannel != null) {
            // Errors are swallowed so that onDisable still reaches saveAllConfigs.
            try {
                getServer().getMessenger().unregisterOutgoingPluginChannel(this, registeredProxyChannel);
                getServer().getMessenger().unregisterIncomingPluginChannel(this, registeredProxyChannel);
            } catch (Exception e) {
                // Ignore errors during shutdown
            }
            proxyChannelsRegistered = false;
            registeredProxyChannel = null;
        }
    }

    /**
     * Registers all event listeners.
     */
    private void registerListeners() {
        // Core listeners (always registered)
        registerListener(new JoinQuitListener(this));

        // Menu click listener (store reference)
        this.menuClickListener = new MenuClickListener(this);
        // The reference is kept because other code fetches this instance through
        // getMenuClickListener.
        registerListener(menuClickListener);

        // World protection (if enabled)
        if (configManager.getBoolean("protection.enabled")) {
            registerListener(new WorldProtectionListener(this));
            log(Level.INFO, "  ✓ WorldProtectionListener registered");
        }

        // Item interaction (if items are enabled)
        if (configManager.getBoolean("items.enabled")) {
            registerListener(new ItemInteractListener(this));
            log(Level.INFO, "  ✓ ItemInteractListener registered");
        }

        // Chat listener (if any chat feature is enabled)
        if (configManager.getBoolean("chat.format.enabled") ||
                configManager.getBoolean("chat.anti-swear.enabled") ||
                configManager.getBoolean("chat.lock.enabled") ||
                configManager.getBoolean("chat.command-blocker.enabled")) {
            registerListener(new ChatListener(this));
            log(Level.INFO, "  ✓ ChatListener registered");
        }

        // Movement listener
        if (movementManager != null) {
            // These managers are also listeners. They are registered only when initializeManagers
            // created them.
            registerListener(movementManager);
        }

        // Vanish listener
        if (vanishManager != null) {
            registerListener(vanishManager);
        }

        // Player hider listener
        if (playerHiderManager != null) {
            registerListener(playerHiderManager);
        }
    }

    /**
     * Registers all plugin commands.
     */
    private void registerCommands() {
        // Main command
        registerCommand("zennetix", new MainCommand(this));

        // Setup commands
        LobbySetupCommand lobbySetupCommand = new LobbySetupCommand(this);
        // One instance serves five commands, so LobbySetupCommand must tell them apart by the
        // command it receives.
        registerCommand("setlobby", lobbySetupCommand);
        registerCommand("sethub", lobbySetupCommand);
        registerCommand("addlobbyworld", lobbySetupCommand);
        registerCommand("removelobbyworld", lobbySetupCommand);
        registerCommand("listlobbyworlds", lobbySetupCommand);

        // Feature commands (conditionally registered)
        if (configManager.getBoolean("commands.fly.enabled")) {
            // Commands are wired only at enable. Toggling these flags takes effect on the next
            // enable, not on reload.
            registerCommand("fly", new FlyCommand(this));
        }

        if (configManager.getBoolean("commands.gamemode.enabled")) {
            registerCommand("gm", new GamemodeCommand(this));
        }

        if (configManager.getBoolean("vanish.enabled")) {
            registerCommand("vanish", new VanishCommand(this));
        }

        if (configManager.getBoolean("commands.spawn.enabled")) {
            LobbyCommand lobbyCommand = new LobbyCommand(this);
            registerCommand("spawn", lobbyCommand);
            registerCommand("lobby", lobbyCommand);
            registerCommand("hub", lobbyCommand);
        }

        // Menu command
        registerCommand("openmenu", new OpenMenuCommand(this));
        registerCommand("leavequeue", new LeaveQueueCommand(this));
    }

    /**
     * Registers a listener and tracks it for cleanup.
     *
     * @param listener The listener to register
     */
    public void registerListener(Listener listener) {
        getServer().getPluginManager().registerEvents(listener, this);
        registeredListeners.add(listener);
    }

    /**
     * Registers a command executor and tab completer.
     *
     * @param name The command name from plugin.yml
     * @param executor The command executor, which may also implement TabCompleter
     */
    public void registerCommand(String name, CommandExecutor executor) {
        // Returns null when the name is not declared in plugin.yml. Only a warning is logged, and
        // the command stays unhandled.
        PluginCommand command = getCommand(name);
        if (command != null) {
            command.setExecutor(executor);
            // If executor also implements TabCompleter, register it
            if (executor instanceof TabCompleter tabCompleter) {
                command.setTabCompleter(tabCompleter);
            }
        } else {
            log(Level.WARNING, "Command '" + name + "' not found in plugin.yml!");
        }
    }

    /**
     * Registers a task and tracks it for cleanup.
     *
     * @param task The BukkitTask to register
     * @return The registered task for chaining
     */
    public BukkitTask registerTask(BukkitTask task) {
        // Duplicates are not checked, so registering the same task twice cancels it twice on
        // cleanup.
        registeredTasks.add(task);
        return task;
    }

    /**
     * Reloads all plugin configurations and managers.
     */
    public void reload() {
        log(Level.INFO, "Reloading ZenneTix...");

        // Cancel all registered tasks
        registeredTasks.forEach(BukkitTask::cancel);
        // All tracked tasks are cancelled here. Managers that need periodic work must reschedule
        // it in their reload, or it stops.
        registeredTasks.clear();

        // Reload configurations
        configManager.loadAllConfigs();

        // Reload managers that support it
        if (scoreboardManager != null) {
            scoreboardManager.reload();
        }
        if (tablistManager != null) {
            tablistManager.reload();
        }
        if (chatManager != null) {
            chatManager.reload();
        }
        if (vanishManager != null) {
            vanishManager.reload();
        }
        if (menuManager != null) {
            menuManager.reload();
        }
        if (lobbyItemManager != null) {
            lobbyItemManager.reload();
        }
        if (hologramManager != null) {
            hologramManager.reload();
        }
        if (movementManager != null) {
            movementManager.reload();
        }
        if (playerHiderManager != null) {
            playerHiderManager.reload();
        }
        if (proxyManager != null) {
            proxyManager.reload();
        }

        log(Level.INFO, "ZenneTix reloaded successfully!");
    }

    /**
     * Logs a message through the plugin logger.
     *
     * @param level The log level
     * @param message The message to log
     */
    public void log(Level level, String message) {
        getLogger().log(level, message);
    }

    /**
     * Logs a debug message (only if debug mode is enabled).
     *
     * @param message The debug message
     */
    public void debug(String message) {
        // The null check lets debug be called before configManager exists. Messages logged that
        // early are dropped.
        if (configManager != null && configManager.getBoolean("settings.debug")) {
            getLogger().info("[DEBUG] " + message);
        }
    }

    /**
     * Checks if a world is configured as a lobby world.
     *
     * @param worldName The world name to check
     * @return true if the world is a lobby world
     */
    public boolean isLobbyWorld(String worldName) {
        List<String> lobbyWorlds = configManager.getStringList("settings.lobby-worlds");
        // Matching is exact and case-sensitive through List.contains. The list is read from config
        // on every call, so changes apply after reload.
        return lobbyWorlds.contains(worldName);
    }

    /**
     * Broadcasts a message to all players.
     *
     * @param message The message to broadcast
     */
    public void broadcast(Component message) {
        Bukkit.broadcast(message);
    }

    /**
     * Broadcasts a message to all players as plain text.
     *
     * @param message The message to broadcast
     */
    public void broadcast(String message) {
        // Component.text treats the string literally, so legacy colour codes are shown as plain
        // characters.
        Bukkit.broadcast(Component.text(message));
    }

    // ==================== INSTANCE GETTER ====================

    /**
     * Gets the plugin instance.
     *
     * @return The ZenneTix instance
     */
    public static ZenneTix getInstance() {
        // Null outside the enabled window.
        return instance;
    }

    // ==================== MANAGER GETTERS ====================

    public ConfigManager getConfigManager() { return configManager; }
    public LobbyItemManager getLobbyItemManager() { return lobbyItemManager; }
    public MenuManager getMenuManager() { return menuManager; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public TablistManager getTablistManager() { return tablistManager; }
    public ChatManager getChatManager() { return chatManager; }
    public VanishManager getVanishManager() { return vanishManager; }
    public HologramManager getHologramManager() { return hologramManager; }
    public MovementManager getMovementManager() { return movementManager; }
    public ProxyManager getProxyManager() { return proxyManager; }
    public PlayerHiderManager getPlayerHiderManager() { return playerHiderManager; }

    // ==================== HOOK GETTERS ====================

    public PlaceholderAPIHook getPlaceholderAPIHook() { return placeholderAPIHook; }
    public VaultHook getVaultHook() { return vaultHook; }
    public ProtocolLibHook getProtocolLibHook() { return protocolLibHook; }
    public MultiverseInventoriesHook getMultiverseInventoriesHook() { return multiverseInventoriesHook; }
    public FloodgateHook getFloodgateHook() { return floodgateHook; }

    /**
     * Checks if Floodgate is available for Bedrock support.
     *
     * @return true if Floodgate hook is enabled
     */
    public boolean hasFloodgate() {
        // Unlike the PlaceholderAPI, Vault and ProtocolLib checks, this also requires the hook to
        // report itself enabled.
        return floodgateHook != null && floodgateHook.isEnabled();
    }

    // ==================== OTHER GETTERS ====================

    /**
     * Gets the menu click listener.
     *
     * @return The MenuClickListener instance
     */
    public MenuClickListener getMenuClickListener() {
        return menuClickListener;
    }

    // ==================== HOOK CHECKS ====================

    /**
     * Checks if PlaceholderAPI is available.
     *
     * @return true if PlaceholderAPI hook is present
     */
    public boolean hasPlaceholderAPI() {
        // Presence only: true once the plugin was found and register was called. The result of
        // register is not checked.
        return placeholderAPIHook != null;
    }

    /**
     * Checks if Vault is available.
     *
     * @return true if Vault hook is present
     */
    public boolean hasVault() {
        return vaultHook != null;
    }

    /**
     * Checks if ProtocolLib is available.
     *
     * @return true if ProtocolLib hook is present
     */
    public boolean hasProtocolLib() {
        return protocolLibHook != null;
    }

    /**
     * Checks if MultiverseInventories is available.
     *
     * @return true if MV-Inventories hook is enabled
     */
    public boolean hasMultiverseInventories() {
        return multiverseInventoriesHook != null && multiverseInventoriesHook.isEnabled();
    }

    /**
     * Checks if proxy channels are registered and ready.
     *
     * @return true if proxy support is active
     */
    public boolean isProxyEnabled() {
        // Both conditions are needed: the flag alone would not prove the manager survived setup,
        // since the catch clears both together.
        return proxyChannelsRegistered && proxyManager != null;
    }

    /**
     * Gets the registered proxy channel name.
     *
     * @return The channel name, or null if not registered
     */
    public String getProxyChannel() {
        return registeredProxyChannel;
    }
}
