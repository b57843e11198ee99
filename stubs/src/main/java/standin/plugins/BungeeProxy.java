package standin.plugins;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the BungeeCord proxy, not the real one: answers the plugin messages sent on the
 * BungeeCord channel from its own state of servers, declared by the console verb proxy. This server
 * is "lobby" on that network. Answers come on the next tick, as a real proxy's come later.
 */
final class BungeeProxy {

    static final String CHANNEL = "BungeeCord";
    static final String THIS_SERVER = "lobby";
    private static final int FIRST_PORT = 25565;

    /** The declared servers, keyed by lower-case name. */
    private static final Map<String, Server> SERVERS = new LinkedHashMap<>();

    private static final class Server {
        final String name;
        int players;
        final int max;
        final boolean online;

        Server(String name, int players, int max, boolean online) {
            this.name = name;
            this.players = players;
            this.max = max;
            this.online = online;
        }
    }

    private BungeeProxy() {
    }

    static void reset() {
        SERVERS.clear();
    }

    static void declare(String name, int players, int max, boolean online) {
        SERVERS.put(name.toLowerCase(Locale.ROOT), new Server(name, players, max, online));
    }

    /**
     * Takes a message a player sent on the BungeeCord channel and handles it on the next tick.
     */
    static void receive(Plugin owner, Player player, byte[] data) {
        byte[] message = data.clone();
        Bukkit.getScheduler().runTask(owner, () -> handle(player, message));
    }

    private static void handle(Player player, byte[] message) {
        ByteArrayDataInput in = ByteStreams.newDataInput(message);
        String subchannel = in.readUTF();
        switch (subchannel) {
            case "Connect" -> connect(player, in.readUTF());
            case "PlayerCount" -> {
                String server = in.readUTF();
                if (!known(server)) {
                    return;
                }
                ByteArrayDataOutput out = answer(subchannel);
                out.writeUTF(server);
                out.writeInt(count(server));
                send(player, out);
            }
            case "GetServers" -> {
                ByteArrayDataOutput out = answer(subchannel);
                out.writeUTF(String.join(", ", serverNames()));
                send(player, out);
            }
            case "ServerIP" -> serverIp(player, in.readUTF());
            case "Message" -> message(in.readUTF(), in.readUTF());
            case "KickPlayer" -> {
                Player target = Bukkit.getPlayerExact(in.readUTF());
                String reason = in.readUTF();
                if (target != null) {
                    target.kick(LegacyComponentSerializer.legacySection().deserialize(reason));
                }
            }
            default -> {
                // A proxy ignores sub-channels it does not know.
            }
        }
    }

    private static void connect(Player player, String target) {
        if (THIS_SERVER.equalsIgnoreCase(target)) {
            player.sendMessage(Component.text("You are already connected to this server!", NamedTextColor.RED));
            return;
        }
        Server server = SERVERS.get(target.toLowerCase(Locale.ROOT));
        String failure = server == null ? "unknown server"
                : !server.online ? "server offline"
                : server.players >= server.max ? "server full" : null;
        if (failure != null) {
            player.sendMessage(Component.text("Could not connect to " + target + ": " + failure, NamedTextColor.RED));
            return;
        }
        server.players++;
        player.kick(Component.text("Moved to server " + server.name + " by the proxy"));
    }

    /**
     * A server's player count: this server's online players, a declared online server's count,
     * or the network total for ALL; 0 for offline servers.
     */
    private static int count(String server) {
        if (server.equalsIgnoreCase("ALL")) {
            int total = Bukkit.getOnlinePlayers().size();
            for (Server declared : SERVERS.values()) {
                total += declared.online ? declared.players : 0;
            }
            return total;
        }
        if (THIS_SERVER.equalsIgnoreCase(server)) {
            return Bukkit.getOnlinePlayers().size();
        }
        Server declared = SERVERS.get(server.toLowerCase(Locale.ROOT));
        return declared != null && declared.online ? declared.players : 0;
    }

    /**
     * Whether the proxy knows a server name; a proxy leaves requests about other names unanswered.
     */
    private static boolean known(String server) {
        return server.equalsIgnoreCase("ALL") || THIS_SERVER.equalsIgnoreCase(server)
                || SERVERS.containsKey(server.toLowerCase(Locale.ROOT));
    }

    private static List<String> serverNames() {
        List<String> names = new ArrayList<>(List.of(THIS_SERVER));
        SERVERS.values().forEach(server -> names.add(server.name));
        return names;
    }

    /**
     * Every server listens on loopback, ports counted up from 25565 in list order; an unknown
     * server gets no answer, as from a proxy.
     */
    private static void serverIp(Player player, String server) {
        List<String> names = serverNames();
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(server)) {
                ByteArrayDataOutput out = answer("ServerIP");
                out.writeUTF(names.get(i));
                out.writeUTF("127.0.0.1");
                out.writeShort(FIRST_PORT + i);
                send(player, out);
                return;
            }
        }
    }

    /**
     * Delivers a message to the named player, or to everyone for ALL, on this server.
     */
    private static void message(String target, String text) {
        Component message = LegacyComponentSerializer.legacySection().deserialize(text);
        if (target.equals("ALL")) {
            Bukkit.getOnlinePlayers().forEach(player -> player.sendMessage(message));
            return;
        }
        Player player = Bukkit.getPlayerExact(target);
        if (player != null) {
            player.sendMessage(message);
        }
    }

    private static ByteArrayDataOutput answer(String subchannel) {
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF(subchannel);
        return out;
    }

    private static void send(Player player, ByteArrayDataOutput out) {
        // A proxy answers through the player's connection, so a player gone by now gets nothing.
        if (player.isOnline()) {
            Bukkit.getMessenger().dispatchIncomingMessage(player, CHANNEL, out.toByteArray());
        }
    }
}
