package standin.plugins;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Out;

/**
 * Stand-in server's entry to the outside plugins it has installed as stand-ins (PlaceholderAPI, Vault,
 * floodgate, Multiverse-Inventories) and to the BungeeCord proxy stand-in, with their console verbs.
 */
public final class Builtins {

    private static VaultPlugin vault;
    private static JavaPlugin proxyOwner;

    private Builtins() {
    }

    /**
     * Creates the stand-in plugins, keyed by plugin name in the order the server enables them.
     *
     * @return new instances of the four stand-in plugins
     */
    public static LinkedHashMap<String, JavaPlugin> create() {
        // A new server starts with none of the last one's state (tests start several in one run).
        me.clip.placeholderapi.PlaceholderAPI.reset();
        FloodgatePlugin.reset();
        BungeeProxy.reset();
        LinkedHashMap<String, JavaPlugin> plugins = new LinkedHashMap<>();
        // PlaceholderAPI's and floodgate's work is all in their API classes; the plugins only need
        // to be there.
        JavaPlugin placeholderApi = new JavaPlugin() {
        };
        vault = new VaultPlugin();
        plugins.put("PlaceholderAPI", placeholderApi);
        plugins.put("Vault", vault);
        plugins.put("floodgate", new FloodgatePlugin());
        plugins.put("Multiverse-Inventories", new MultiverseInventoriesPlugin());
        // The proxy is no plugin; its answers are scheduled under one that is always enabled.
        proxyOwner = placeholderApi;
        return plugins;
    }

    /**
     * Handles the stand-ins' console verbs: group, prefix, money, proxy and form.
     *
     * @param verb the first word of the console line
     * @param args the words after it
     * @return false if the verb is none of these
     */
    public static boolean console(String verb, String[] args) {
        switch (verb) {
            case "group" -> {
                if (args.length != 2) {
                    Out.println("Usage: group <name> <group>");
                } else {
                    vault.permission.setGroup(args[0], args[1]);
                    Out.println("Vault: " + args[0] + " is now in group " + args[1]);
                }
            }
            case "prefix" -> {
                if (args.length < 2) {
                    Out.println("Usage: prefix <group> <text>");
                } else {
                    String prefix = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                    vault.chat.setGroupPrefix(args[0], prefix);
                    Out.println("Vault: prefix of group " + args[0] + " is now " + prefix);
                }
            }
            case "money" -> {
                try {
                    vault.economy.setBalance(args[0], Double.parseDouble(args[1]));
                    Out.println("Vault: balance of " + args[0] + " is now " + args[1]);
                } catch (RuntimeException e) {
                    Out.println("Usage: money <name> <amount>");
                }
            }
            case "proxy" -> proxy(args);
            case "form" -> {
                if (args.length != 2) {
                    Out.println("Usage: form <name> <button|close>");
                } else {
                    FloodgatePlugin.answer(args[0], args[1]);
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private static void proxy(String[] args) {
        try {
            if (args[0].equalsIgnoreCase(BungeeProxy.THIS_SERVER)) {
                Out.println("Proxy: " + args[0] + " is this server; its count is its online players");
                return;
            }
            int players = Integer.parseInt(args[1]);
            int max = args.length > 2 ? Integer.parseInt(args[2]) : 100;
            boolean online = !(args.length > 3 && args[3].equalsIgnoreCase("offline"));
            BungeeProxy.declare(args[0], players, max, online);
            Out.println("Proxy: " + args[0] + " " + players + "/" + max + (online ? " online" : " offline"));
        } catch (RuntimeException e) {
            Out.println("Usage: proxy <server> <players> [max] [offline]");
        }
    }

    /**
     * Marks a joining player as one who comes through Floodgate, as a Bedrock player, or not.
     *
     * @param uuid the player's id
     * @param bedrock whether they join as a Bedrock player
     */
    public static void setBedrock(UUID uuid, boolean bedrock) {
        FloodgatePlugin.setBedrock(uuid, bedrock);
    }

    /**
     * Drops a leaving player's pending form.
     *
     * @param uuid the player's id
     */
    public static void dropForm(UUID uuid) {
        FloodgatePlugin.dropForm(uuid);
    }

    /**
     * Takes every plugin message a player sends; the proxy stand-in answers the BungeeCord channel.
     *
     * @param player the sending player
     * @param channel the channel
     * @param data the message
     */
    public static void pluginMessage(Player player, String channel, byte[] data) {
        if (BungeeProxy.CHANNEL.equals(channel)) {
            BungeeProxy.receive(proxyOwner, player, data);
        }
    }
}
