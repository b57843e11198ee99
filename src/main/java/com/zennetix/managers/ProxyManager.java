/*
 * Connects a Bukkit server to a BungeeCord-style proxy over the "BungeeCord" plugin-message
 * channel. It sends players to servers or groups, polls servers for player counts, caches the
 * replies and runs optional per-server join queues. Each request is a frame that starts with a UTF
 * subchannel name and is sent through some online player. Replies arrive in
 * onPluginMessageReceived, which updates serverCache and lastServerPing and runs the callbacks
 * that getServerInfoAsync parked in pendingCallbacks. The ping and queue tasks start only after
 * onChannelReady, and reload starts them again. Queue membership is kept in both serverQueues
 * (order) and queuedServers (lookup by player), and every add, poll, removal or clear touches
 * both.
 */
package com.zennetix.managers;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.zennetix.ZenneTix;
import com.zennetix.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

public class ProxyManager implements PluginMessageListener {

    private final ZenneTix plugin;

    private String proxyType;
    private String proxyChannel;
    private boolean queueEnabled;
    private int queueCheckInterval;
    private int serverPingInterval;

    /**
     * initialized becomes true at the end of the constructor, and channelReady becomes true in
     * onChannelReady. isChannelReady needs both, so nothing is sent before the channel is reported
     * ready.
     */
    private boolean initialized = false;
    private boolean channelReady = false;

    /**
     * Keyed by lowercased server name. The same ServerInfo objects are handed to callers, so later
     * replies change what those callers see.
     */
    private final Map<String, ServerInfo> serverCache;
    /**
     * Time of the last reply that touched each lowercased server; getServerInfoAsync compares it
     * with CACHE_DURATION.
     */
    private final Map<String, Long> lastServerPing;
    /**
     * In milliseconds: getServerInfoAsync answers from the cache when the last reply is under 5000
     * ms old.
     */
    private static final long CACHE_DURATION = 5000;
    /**
     * In milliseconds: an entry whose last update is over 15000 ms old counts as stale, and the
     * ping task marks it offline.
     */
    private static final long OFFLINE_THRESHOLD = 15000;

    /**
     * Lowercased server name to a FIFO of waiting player UUIDs; the head is the next player
     * admitted.
     */
    private final Map<String, Queue<UUID>> serverQueues;
    /**
     * Reverse lookup from player to the lowercased server they wait for, which limits each player
     * to one queue.
     */
    private final Map<UUID, String> queuedServers;

    private BukkitTask queueTask;
    private BukkitTask serverPingTask;

    /**
     * Callbacks waiting for a PlayerCount reply, by lowercased server. Both
     * handleServerInfoResponse and the 40-tick timeout in getServerInfoAsync take the list with
     * remove, so whichever runs first gets it and the other finds nothing.
     */
    private final Map<String, List<Consumer<ServerInfo>>> pendingCallbacks;

    /**
     * Lowercased group name to its member servers, spelled as configured.
     */
    private final Map<String, List<String>> serverGroups;

    /**
     * Lowercased servers the ping task polls; it grows when a GetServers reply names a server not
     * yet seen.
     */
    private final Set<String> monitoredServers;

    public ProxyManager(ZenneTix plugin) {
        this.plugin = plugin;
        this.serverCache = new ConcurrentHashMap<>();
        this.lastServerPing = new ConcurrentHashMap<>();
        this.serverQueues = new ConcurrentHashMap<>();
        this.queuedServers = new ConcurrentHashMap<>();
        this.pendingCallbacks = new ConcurrentHashMap<>();
        this.serverGroups = new HashMap<>();
        this.monitoredServers = ConcurrentHashMap.newKeySet();

        // Groups must load before monitored servers, because loadMonitoredServers adds every group
        // member to the monitored set.
        loadConfig();
        loadServerGroups();
        loadMonitoredServers();

        this.initialized = true;
        plugin.debug("ProxyManager initialized with type: " + proxyType);
    }

    /**
     * Starts the queue task at once when queues are enabled, and the ping task 40 ticks later.
     */
    public void onChannelReady() {
        this.channelReady = true;

        if (queueEnabled) {
            startQueueTask();
        }

        Bukkit.getScheduler().runTaskLater(plugin, this::startServerPingTask, 40L);

        plugin.debug("ProxyManager channel ready, starting background tasks");
    }

    private void loadConfig() {
        ConfigManager config = plugin.getConfigManager();

        // The type is uppercased and defaults to BUNGEECORD; the channel is the fixed "BungeeCord"
        // whatever the type is.
        this.proxyType = config.getString("proxy.type", "BUNGEECORD").toUpperCase();
        this.queueEnabled = config.getBoolean("proxy.queue.enabled", false);
        // Both intervals are in ticks: by default the queue is checked every 20 ticks and servers
        // are pinged every 60.
        this.queueCheckInterval = config.getInt("proxy.queue.check-interval", 20);
        this.serverPingInterval = config.getInt("proxy.server-ping-interval", 60);
        this.proxyChannel = "BungeeCord";

        plugin.debug("Proxy config loaded - Type: " + proxyType + ", Channel: " + proxyChannel);
    }

    /**
     * Every key under proxy.server-groups is a group whose value is a list of server names; groups
     * with an empty list are skipped. An exception ends the loop and keeps the groups loaded
     * before it.
     */
    private void loadServerGroups() {
        serverGroups.clear();

        try {
            ConfigurationSection groupsSection = plugin.getConfigManager().getSection("proxy.server-groups");
            if (groupsSection != null) {
                for (String groupName : groupsSection.getKeys(false)) {
                    List<String> servers = groupsSection.getStringList(groupName);
                    if (!servers.isEmpty()) {
                        serverGroups.put(groupName.toLowerCase(), servers);
                        plugin.debug("Loaded server group: " + groupName + " -> " + servers);
                    }
                }
            }
        } catch (Exception e) {
            plugin.debug("Could not load server groups: " + e.getMessage());
        }

        if (serverGroups.isEmpty()) {
            plugin.debug("No server groups configured");
        }
    }

    /**
     * Every selector entry adds its ".server" value, or its own key when that is absent. For
     * example, entry "hub" with server "Lobby-1" adds "lobby-1", and entry "survival" without one
     * adds "survival". Every group member is then added too.
     */
    private void loadMonitoredServers() {
        monitoredServers.clear();

        try {
            ConfigurationSection serversSection = plugin.getConfigManager().getSection("server-selector.servers");
            if (serversSection != null) {
                for (String key : serversSection.getKeys(false)) {
                    String server = plugin.getConfigManager().getString("server-selector.servers." + key + ".server", key);
                    monitoredServers.add(server.toLowerCase());
                    plugin.debug("Monitoring server: " + server);
                }
            }

            for (List<String> groupServers : serverGroups.values()) {
                for (String server : groupServers) {
                    monitoredServers.add(server.toLowerCase());
                }
            }
        } catch (Exception e) {
            plugin.debug("Could not load monitored servers: " + e.getMessage());
        }

        plugin.debug("Total monitored servers: " + monitoredServers.size());
    }

    /**
     * The plugin's registered channel (plugin.getProxyChannel) is checked here, not this class's
     * proxyChannel field.
     */
    private boolean isChannelReady() {
        if (!initialized || !channelReady) {
            return false;
        }
        String channel = plugin.getProxyChannel();
        if (channel == null) {
            return false;
        }
        // Plugin messages need an online player to travel through
        Collection<? extends Player> players = Bukkit.getOnlinePlayers();
        return !players.isEmpty();
    }

    /**
     * Returns false instead of throwing, so callers only have to check the result; the player
     * given carries the message.
     */
    private boolean sendPluginMessage(Player player, byte[] data) {
        if (!isChannelReady()) {
            plugin.debug("Cannot send plugin message: channel not ready or no players online");
            return false;
        }

        try {
            player.sendPluginMessage(plugin, proxyChannel, data);
            return true;
        } catch (Exception e) {
            plugin.debug("Failed to send plugin message: " + e.getMessage());
            return false;
        }
    }

    /**
     * Takes the first player in iteration order. Any online player will do, because the frame
     * reaches the proxy over that player's connection.
     */
    private Player getMessageSender() {
        Collection<? extends Player> players = Bukkit.getOnlinePlayers();
        if (players.isEmpty()) {
            return null;
        }
        return players.iterator().next();
    }

    /**
     * Cancels any earlier task first, so repeated calls leave one running. Each run starts after a
     * 20-tick delay and repeats every serverPingInterval ticks.
     */
    private void startServerPingTask() {
        if (serverPingTask != null) {
            serverPingTask.cancel();
        }

        serverPingTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!isChannelReady()) {
                return;
            }

            // Replies come back later and reset lastUpdate, so the stale sweep below judges each
            // server by replies from earlier runs.
            for (String server : monitoredServers) {
                requestServerInfoInternal(server);
            }

            requestServerList();

            long now = System.currentTimeMillis();
            // For example, if the last reply came at t=0 and this run happens at t=16000, the
            // server is marked offline until its next PlayerCount reply sets it online again.
            // Entries created from GetServers that were never answered have lastUpdate 0 and are
            // marked offline on the first pass.
            for (Map.Entry<String, ServerInfo> entry : serverCache.entrySet()) {
                ServerInfo info = entry.getValue();
                if (now - info.getLastUpdate() > OFFLINE_THRESHOLD) {
                    info.setOnline(false);
                }
            }
        }, 20L, serverPingInterval);

        plugin.registerTask(serverPingTask);
        plugin.debug("Started server ping task with interval: " + serverPingInterval + " ticks");
    }

    /**
     * Mutable status of one server: by default 0 players, a maximum of 100, offline, and empty
     * motd and ip.
     */
    public static class ServerInfo {
        private final String name;
        private int playerCount;
        private int maxPlayers;
        private boolean online;
        private String motd;
        private String ip;
        private int port;
        private long lastUpdate;

        public ServerInfo(String name) {
            this.name = name;
            this.playerCount = 0;
            this.maxPlayers = 100;
            this.online = false;
            this.motd = "";
            this.ip = "";
            this.port = 0;
            this.lastUpdate = 0;
        }

        public String getName() {
            return name;
        }

        public int getPlayerCount() {
            return playerCount;
        }

        public void setPlayerCount(int playerCount) {
            this.playerCount = playerCount;
        }

        public int getMaxPlayers() {
            return maxPlayers;
        }

        public void setMaxPlayers(int maxPlayers) {
            this.maxPlayers = maxPlayers;
        }

        public boolean isOnline() {
            return online;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public String getMotd() {
            return motd;
        }

        public void setMotd(String motd) {
            this.motd = motd;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public long getLastUpdate() {
            return lastUpdate;
        }

        public void setLastUpdate(long lastUpdate) {
            this.lastUpdate = lastUpdate;
        }

        /**
         * A maximum of zero or below means no limit: 100/100 is full, while 5/0 is never full.
         */
        public boolean isFull() {
            return maxPlayers > 0 && playerCount >= maxPlayers;
        }

        /**
         * For example, 25 of 200 players gives 12.5. The result goes above 100 when the count
         * exceeds the maximum, and is 0 when the maximum is zero or below.
         */
        public double getFillPercentage() {
            if (maxPlayers <= 0) return 0;
            return (double) playerCount / maxPlayers * 100;
        }

        /**
         * Stays "Unknown" until a ServerIP reply sets the ip.
         */
        public String getAddress() {
            return ip.isEmpty() ? "Unknown" : ip + ":" + port;
        }

        /**
         * An entry that was never updated has lastUpdate 0, so it is always stale.
         */
        public boolean isStale() {
            return System.currentTimeMillis() - lastUpdate > OFFLINE_THRESHOLD;
        }
    }

    /**
     * Group names win over server names, and the check ignores case. For any other name the player
     * is sent to that server and then gets the configured connecting message with %server% filled
     * in.
     */
    public void sendToServer(Player player, String server) {
        if (serverGroups.containsKey(server.toLowerCase())) {
            sendToGroup(player, server.toLowerCase());
            return;
        }

        sendBungeeCordConnect(player, server);

        String message = plugin.getConfigManager().getMessage("proxy.connecting");
        if (message != null && !message.isEmpty()) {
            player.sendMessage(MessageUtils.colorize(message.replace("%server%", server)));
        }
    }

    /**
     * The best server is picked asynchronously by findBestServer, and the player is connected from
     * a runTask on the main thread.
     */
    public void sendToGroup(Player player, String groupName) {
        List<String> servers = serverGroups.get(groupName.toLowerCase());
        if (servers == null || servers.isEmpty()) {
            player.sendMessage(MessageUtils.colorize("&cServer group not found: " + groupName));
            return;
        }

        findBestServer(servers, bestServer -> {
            if (bestServer == null) {
                player.sendMessage(MessageUtils.colorize("&cNo available servers in group: " + groupName));
                return;
            }
            // Connected directly: a member named like its group would route back to the group
            Bukkit.getScheduler().runTask(plugin, () -> {
                sendBungeeCordConnect(player, bestServer);
                String message = plugin.getConfigManager().getMessage("proxy.connecting");
                if (message != null && !message.isEmpty()) {
                    player.sendMessage(MessageUtils.colorize(message.replace("%server%", bestServer)));
                }
            });
        });
    }

    /**
     * Picks the online, non-full server with the fewest players. On a tie the first reply to
     * arrive keeps the spot, and when none qualifies the first listed server is used. The
     * one-element arrays let the lambdas change shared values, and pending doubles as the lock.
     */
    private void findBestServer(List<String> servers, Consumer<String> callback) {
        // Counts down once per reply. For example, with [a, b, c] where a has 10 players, b has 3
        // and c is offline, the callback gets b when pending reaches 0.
        final int[] pending = {servers.size()};
        final String[] bestServer = {null};
        final int[] lowestPlayers = {Integer.MAX_VALUE};

        for (String server : servers) {
            getServerInfoAsync(server, info -> {
                synchronized (pending) {
                    if (info != null && info.isOnline() && !info.isFull()) {
                        if (info.getPlayerCount() < lowestPlayers[0]) {
                            lowestPlayers[0] = info.getPlayerCount();
                            bestServer[0] = server;
                        }
                    }
                    pending[0]--;
                    if (pending[0] <= 0) {
                        callback.accept(bestServer[0] != null ? bestServer[0] : servers.get(0));
                    }
                }
            });
        }

        // Fall back to the first server if not all responses arrived in time
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            synchronized (pending) {
                if (pending[0] > 0) {
                    pending[0] = 0;
                    callback.accept(servers.get(0));
                }
            }
        }, 40L);
    }

    /**
     * The frame is UTF "Connect" followed by the server name, and the proxy moves the sending
     * player. The player is told when the channel is not ready or the send fails.
     */
    private void sendBungeeCordConnect(Player player, String server) {
        if (!isChannelReady()) {
            player.sendMessage(MessageUtils.colorize("&cProxy connection not ready. Please try again."));
            return;
        }

        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF("Connect");
        out.writeUTF(server);

        if (!sendPluginMessage(player, out.toByteArray())) {
            player.sendMessage(MessageUtils.colorize("&cFailed to connect to server. Please try again."));
        }
    }

    /**
     * Same as sendToServer, so group names are resolved here as well.
     */
    public void connectToServer(Player player, String server) {
        sendToServer(player, server);
    }

    /**
     * A cache entry from a reply under 5 s old is passed back at once. For example, a reply 3 s
     * ago is answered at once, but one 6 s ago parks the callback and sends a new PlayerCount
     * request. Calls made while a request is waiting join the same list, and each call sends its
     * own request.
     */
    public void getServerInfoAsync(String server, Consumer<ServerInfo> callback) {
        ServerInfo cached = serverCache.get(server.toLowerCase());
        Long lastPing = lastServerPing.get(server.toLowerCase());

        if (cached != null && lastPing != null && (System.currentTimeMillis() - lastPing) < CACHE_DURATION) {
            callback.accept(cached);
            return;
        }

        pendingCallbacks.computeIfAbsent(server.toLowerCase(), k -> new ArrayList<>()).add(callback);

        requestServerInfoInternal(server);

        // After 40 ticks, any callbacks still waiting get the cached entry even if it is old, or a
        // fresh default, so callers are not left waiting.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            List<Consumer<ServerInfo>> callbacks = pendingCallbacks.remove(server.toLowerCase());
            if (callbacks != null && !callbacks.isEmpty()) {
                // getOrDefault builds the default, and so reads the config, even when a cached
                // entry exists.
                ServerInfo info = serverCache.getOrDefault(server.toLowerCase(), createDefaultInfo(server));
                for (Consumer<ServerInfo> cb : callbacks) {
                    cb.accept(info);
                }
            }
        }, 40L);
    }

    /**
     * Never returns null. The default made for an unknown server is not stored, so every call for
     * it builds a new one.
     */
    public ServerInfo getServerInfo(String server) {
        ServerInfo info = serverCache.get(server.toLowerCase());
        if (info == null) {
            info = createDefaultInfo(server);
        }
        return info;
    }

    private ServerInfo createDefaultInfo(String server) {
        ServerInfo info = new ServerInfo(server);
        info.setOnline(false);
        info.setMaxPlayers(plugin.getConfigManager().getInt("proxy.default-max-players", 100));
        return info;
    }

    public ServerInfo getCachedServerInfo(String server) {
        return getServerInfo(server);
    }

    /**
     * 0 when no reply has ever been cached for the server.
     */
    public int getPlayerCount(String server) {
        ServerInfo info = serverCache.get(server.toLowerCase());
        return info != null ? info.getPlayerCount() : 0;
    }

    /**
     * Needs an online flag and a reply within the last 15 s, so it can give false while the ping
     * task has not yet marked the entry offline.
     */
    public boolean isServerOnline(String server) {
        ServerInfo info = serverCache.get(server.toLowerCase());
        return info != null && info.isOnline() && !info.isStale();
    }

    /**
     * The frame is UTF "PlayerCount" and the server name; handlePlayerCount reads the reply. The
     * method does nothing, without any log, when the channel is not ready or nobody is online.
     */
    private void requestServerInfoInternal(String server) {
        if (!isChannelReady()) {
            return;
        }

        Player player = getMessageSender();
        if (player == null) {
            return;
        }

        try {
            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF("PlayerCount");
            out.writeUTF(server);
            sendPluginMessage(player, out.toByteArray());
        } catch (Exception e) {
            plugin.debug("Failed to request player count for " + server + ": " + e.getMessage());
        }
    }

    /**
     * Sends the request from the main thread on the next tick, for callers that are off that
     * thread.
     */
    public void requestServerInfo(String server) {
        Bukkit.getScheduler().runTask(plugin, () -> requestServerInfoInternal(server));
    }

    /**
     * Sends two frames, PlayerCount and ServerIP; handlePlayerCount and handleServerIP read the
     * replies.
     */
    public void requestDetailedServerInfo(String server) {
        if (!isChannelReady()) {
            return;
        }

        Player player = getMessageSender();
        if (player == null) {
            return;
        }

        try {
            ByteArrayDataOutput out1 = ByteStreams.newDataOutput();
            out1.writeUTF("PlayerCount");
            out1.writeUTF(server);
            sendPluginMessage(player, out1.toByteArray());

            ByteArrayDataOutput out2 = ByteStreams.newDataOutput();
            out2.writeUTF("ServerIP");
            out2.writeUTF(server);
            sendPluginMessage(player, out2.toByteArray());
        } catch (Exception e) {
            plugin.debug("Failed to request detailed info for " + server + ": " + e.getMessage());
        }
    }

    public void refreshAllServerInfo() {
        if (!isChannelReady()) {
            return;
        }

        for (String server : monitoredServers) {
            requestDetailedServerInfo(server);
        }
    }

    /**
     * The reply is read by handleGetServers, which adds new names to the cache and to
     * monitoredServers.
     */
    public void requestServerList() {
        if (!isChannelReady()) {
            return;
        }

        Player player = getMessageSender();
        if (player == null) {
            return;
        }

        try {
            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF("GetServers");
            sendPluginMessage(player, out.toByteArray());
        } catch (Exception e) {
            plugin.debug("Failed to request server list: " + e.getMessage());
        }
    }

    /**
     * The callback gets a copy of the cache keys 20 ticks later. The names are lowercased, and the
     * list holds only servers known by then, so a late reply is missing from it.
     */
    public void requestServerList(Consumer<List<String>> callback) {
        requestServerList();
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            callback.accept(new ArrayList<>(serverCache.keySet()));
        }, 20L);
    }

    /**
     * Reads the subchannel name and hands the rest of the frame to its handler. Unknown
     * subchannels are ignored, and a frame that cannot be parsed is logged as a warning instead of
     * being thrown to Bukkit.
     */
    @Override
    public void onPluginMessageReceived(@NotNull String channel, @NotNull Player player, byte @NotNull [] message) {
        if (!channel.equals(proxyChannel)) {
            return;
        }

        try {
            ByteArrayDataInput in = ByteStreams.newDataInput(message);
            String subchannel = in.readUTF();

            switch (subchannel) {
                case "PlayerCount" -> handlePlayerCount(in);
                case "PlayerList" -> handlePlayerList(in);
                case "GetServers" -> handleGetServers(in);
                case "ServerIP" -> handleServerIP(in);
                case "GetServer" -> handleGetServer(in);
            }
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Error handling plugin message", e);
        }
    }

    /**
     * The reply holds the server name as UTF and the count as an int. The maximum starts at
     * proxy.default-max-players, is replaced by the max-players of the matching selector entry,
     * and then by a positive proxy.server-max-players.<server>. For example, with default 100,
     * selector 50 and proxy 80 the result is 80; with the proxy key absent (-1) it is 50.
     */
    private void handlePlayerCount(ByteArrayDataInput in) {
        String server = in.readUTF();
        int playerCount = in.readInt();

        ServerInfo info = serverCache.computeIfAbsent(server.toLowerCase(), ServerInfo::new);
        info.setPlayerCount(playerCount);
        info.setOnline(true);

        int maxPlayers = plugin.getConfigManager().getInt("proxy.default-max-players", 100);

        try {
            ConfigurationSection serversSection =
                    plugin.getConfigManager().getSection("server-selector.servers");
            if (serversSection != null) {
                for (String key : serversSection.getKeys(false)) {
                    String configServer = plugin.getConfigManager().getString(
                            "server-selector.servers." + key + ".server", key);
                    if (configServer.equalsIgnoreCase(server)) {
                        maxPlayers = plugin.getConfigManager().getInt(
                                "server-selector.servers." + key + ".max-players", maxPlayers);
                        break;
                    }
                }
            }

            // This key uses the server name as the proxy sent it, not lowercased.
            int proxyMaxPlayers = plugin.getConfigManager().getInt(
                    "proxy.server-max-players." + server, -1);
            if (proxyMaxPlayers > 0) {
                maxPlayers = proxyMaxPlayers;
            }
        } catch (Exception e) {
            plugin.debug("Could not get max players for " + server + ": " + e.getMessage());
        }

        info.setMaxPlayers(maxPlayers);
        info.setLastUpdate(System.currentTimeMillis());
        lastServerPing.put(server.toLowerCase(), System.currentTimeMillis());

        plugin.debug("Server " + server + ": " + playerCount + "/" + maxPlayers + " players (Online)");

        // Only PlayerCount replies release parked callbacks; the other handlers just update the
        // cache.
        handleServerInfoResponse(server, info);
    }

    /**
     * The names are separated by ", ". An empty string is treated as 0, because splitting "" would
     * give one element and a count of 1.
     */
    private void handlePlayerList(ByteArrayDataInput in) {
        String server = in.readUTF();
        String playerListStr = in.readUTF();

        ServerInfo info = serverCache.computeIfAbsent(server.toLowerCase(), ServerInfo::new);

        if (playerListStr.isEmpty()) {
            info.setPlayerCount(0);
        } else {
            String[] players = playerListStr.split(", ");
            info.setPlayerCount(players.length);
        }

        info.setOnline(true);
        info.setLastUpdate(System.currentTimeMillis());
        lastServerPing.put(server.toLowerCase(), System.currentTimeMillis());
    }

    /**
     * Each name is trimmed and lowercased for the cache. A name not yet monitored is added and
     * asked for its count at once, using the trimmed spelling from the proxy. New entries stay
     * offline with lastUpdate 0 until a reply arrives.
     */
    private void handleGetServers(ByteArrayDataInput in) {
        String serverList = in.readUTF();
        String[] servers = serverList.split(", ");

        plugin.debug("Available servers from proxy: " + serverList);

        for (String server : servers) {
            String serverLower = server.trim().toLowerCase();
            serverCache.computeIfAbsent(serverLower, ServerInfo::new);

            if (!monitoredServers.contains(serverLower)) {
                monitoredServers.add(serverLower);
                requestServerInfoInternal(server.trim());
            }
        }
    }

    private void handleServerIP(ByteArrayDataInput in) {
        String server = in.readUTF();
        String ip = in.readUTF();
        // The port comes as an unsigned short, so it is always between 0 and 65535.
        int port = in.readUnsignedShort();

        ServerInfo info = serverCache.computeIfAbsent(server.toLowerCase(), ServerInfo::new);
        info.setIp(ip);
        info.setPort(port);
        info.setOnline(true);
        info.setLastUpdate(System.currentTimeMillis());
        lastServerPing.put(server.toLowerCase(), System.currentTimeMillis());

        plugin.debug("Server " + server + " IP: " + ip + ":" + port);
    }

    /**
     * The reply is only logged; no state changes.
     */
    private void handleGetServer(ByteArrayDataInput in) {
        String currentServer = in.readUTF();
        plugin.debug("Current server: " + currentServer);
    }

    /**
     * Taking the list with remove leaves nothing for the timeout in getServerInfoAsync. Every
     * callback runs on a later tick through runTask and gets this same live ServerInfo.
     */
    private void handleServerInfoResponse(String server, ServerInfo info) {
        List<Consumer<ServerInfo>> callbacks = pendingCallbacks.remove(server.toLowerCase());
        if (callbacks != null) {
            for (Consumer<ServerInfo> callback : callbacks) {
                Bukkit.getScheduler().runTask(plugin, () -> callback.accept(info));
            }
        }
    }

    /**
     * The first run comes one interval after start, and the task repeats every queueCheckInterval
     * ticks.
     */
    private void startQueueTask() {
        queueTask = Bukkit.getScheduler().runTaskTimer(plugin, this::processQueues, queueCheckInterval, queueCheckInterval);
        plugin.registerTask(queueTask);
    }

    /**
     * Every run asks each non-empty queue's server for its status, served from the cache when
     * under 5 s old. At most one player per queue is admitted, and only while the server is online
     * and not full. For example, with the default 20-tick interval, a queue moves one place per
     * run.
     */
    private void processQueues() {
        for (Map.Entry<String, Queue<UUID>> entry : serverQueues.entrySet()) {
            String server = entry.getKey();
            Queue<UUID> queue = entry.getValue();

            if (queue.isEmpty()) continue;

            getServerInfoAsync(server, info -> {
                if (info != null && info.isOnline() && !info.isFull()) {
                    // The head of the queue and its position entry are removed even if that
                    // player has gone offline, and the others move up.
                    UUID uuid = queue.poll();
                    if (uuid != null) {
                        queuedServers.remove(uuid);
                        Player player = Bukkit.getPlayer(uuid);
                        if (player != null && player.isOnline()) {
                            // The slot counts as taken until the proxy reports the count again
                            info.setPlayerCount(info.getPlayerCount() + 1);

                            Bukkit.getScheduler().runTask(plugin, () -> {
                                player.sendMessage(MessageUtils.colorize(
                                        "&aYour turn! Connecting to &f" + server + "&a..."));
                                sendToServer(player, server);
                            });
                        }

                        // The players left in the queue are told their new positions after each
                        // admission.
                        notifyQueuePositions(server);
                    }
                }
            });
        }
    }

    /**
     * A player already waiting anywhere is refused. The position shown is the queue size after
     * joining, so a player joining behind two others sees #3.
     */
    public void addToQueue(Player player, String server) {
        String currentQueue = queuedServers.get(player.getUniqueId());
        if (currentQueue != null) {
            player.sendMessage(MessageUtils.colorize("&cYou are already in queue for &f" + currentQueue + "&c!"));
            player.sendMessage(MessageUtils.colorize("&7Use &f/leavequeue &7to leave your current queue."));
            return;
        }

        // The queue key is lowercased to match queuedServers and removeFromQueue.
        Queue<UUID> queue = serverQueues.computeIfAbsent(server.toLowerCase(), k -> new LinkedList<>());
        queue.offer(player.getUniqueId());
        queuedServers.put(player.getUniqueId(), server.toLowerCase());

        int position = queue.size();

        player.sendMessage(MessageUtils.colorize("&aYou have joined the queue for &f" + server + "&a!"));
        player.sendMessage(MessageUtils.colorize("&7Position: &f#" + position));
    }

    /**
     * The stored key is the lowercased name, so it matches the serverQueues key; the confirmation
     * message also shows the lowercased name.
     */
    public void removeFromQueue(Player player) {
        String server = queuedServers.remove(player.getUniqueId());
        if (server == null) {
            player.sendMessage(MessageUtils.colorize("&cYou are not in any queue!"));
            return;
        }

        Queue<UUID> queue = serverQueues.get(server);
        if (queue != null) {
            queue.remove(player.getUniqueId());
        }

        player.sendMessage(MessageUtils.colorize("&aYou have left the queue for &f" + server + "&a."));

        notifyQueuePositions(server);
    }

    /**
     * Returns a 1-based position by walking the queue, or -1 when the player is not queued.
     */
    public int getQueuePosition(Player player) {
        String server = queuedServers.get(player.getUniqueId());
        if (server == null) return -1;

        Queue<UUID> queue = serverQueues.get(server);
        if (queue == null) return -1;

        int position = 1;
        for (UUID uuid : queue) {
            if (uuid.equals(player.getUniqueId())) {
                return position;
            }
            position++;
        }
        return -1;
    }

    public String getQueuedServer(Player player) {
        return queuedServers.get(player.getUniqueId());
    }

    /**
     * Offline players still take a place in the count, so an online player behind one sees a
     * position that includes it.
     */
    private void notifyQueuePositions(String server) {
        Queue<UUID> queue = serverQueues.get(server);
        if (queue == null) return;

        int position = 1;
        for (UUID uuid : queue) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                player.sendMessage(MessageUtils.colorize("&7Queue position updated: &f#" + position));
            }
            position++;
        }
    }

    /**
     * The frame is "Message", the target name and the text; broadcastToNetwork uses the target
     * "ALL", which the BungeeCord protocol delivers to every player.
     */
    public void sendMessageToServer(String server, String message) {
        if (!isChannelReady()) return;

        Player player = getMessageSender();
        if (player == null) return;

        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF("Message");
        out.writeUTF(server);
        out.writeUTF(message);
        sendPluginMessage(player, out.toByteArray());
    }

    public void broadcastToNetwork(String message) {
        sendMessageToServer("ALL", message);
    }

    /**
     * The frame is "KickPlayer", the player's name and the reason; it is sent through any online
     * player, not the one kicked.
     */
    public void kickPlayer(String playerName, String reason) {
        if (!isChannelReady()) return;

        Player sender = getMessageSender();
        if (sender == null) return;

        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF("KickPlayer");
        out.writeUTF(playerName);
        out.writeUTF(reason);
        sendPluginMessage(sender, out.toByteArray());
    }

    /**
     * Adds up only entries flagged online; an entry keeps that flag until the ping task sees it as
     * stale.
     */
    public int getNetworkPlayerCount() {
        int total = 0;
        for (ServerInfo info : serverCache.values()) {
            if (info.isOnline()) {
                total += info.getPlayerCount();
            }
        }
        return total;
    }

    /**
     * A read-only but live view of the lowercased cache keys.
     */
    public Set<String> getServers() {
        return Collections.unmodifiableSet(serverCache.keySet());
    }

    public Map<String, List<String>> getServerGroups() {
        return Collections.unmodifiableMap(serverGroups);
    }

    /**
     * The map is a copy, but its ServerInfo values are the same objects the cache holds.
     */
    public Map<String, ServerInfo> getAllServerInfo() {
        return new ConcurrentHashMap<>(serverCache);
    }

    public String getProxyType() {
        return proxyType;
    }

    public String getProxyChannel() {
        return proxyChannel;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Reports only the channelReady flag set by onChannelReady.
     */
    public boolean isChannelRegistered() {
        return channelReady;
    }

    /**
     * Reloads groups before monitored servers (see loadMonitoredServers). ZenneTix.reload has
     * cancelled both tasks, so both start again here.
     */
    public void reload() {
        loadConfig();
        loadServerGroups();
        loadMonitoredServers();

        // The tasks restart only after the channel is ready; otherwise onChannelReady starts them
        // later. Unlike onChannelReady, the ping task starts here without the 40-tick wait, while
        // cached info and queues are kept.
        if (channelReady) {
            startServerPingTask();
            if (queueEnabled) {
                startQueueTask();
            }
        }
    }

    /**
     * Cancels both tasks, tells each queued player who is still online that the queue is closing,
     * then clears the queues, the cache and the monitored set. pendingCallbacks, lastServerPing
     * and serverGroups are not cleared.
     */
    public void shutdown() {
        if (queueTask != null) {
            queueTask.cancel();
        }
        if (serverPingTask != null) {
            serverPingTask.cancel();
        }

        for (UUID uuid : queuedServers.keySet()) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                player.sendMessage(MessageUtils.colorize("&cQueue system shutting down. You have been removed from the queue."));
            }
        }

        serverQueues.clear();
        queuedServers.clear();
        serverCache.clear();
        monitoredServers.clear();
    }
}
