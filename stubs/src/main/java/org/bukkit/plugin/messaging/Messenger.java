/*
 * Records plugin channels without checking their names, where Paper rejects malformed or reserved
 * ones.
 */
package org.bukkit.plugin.messaging;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in Paper server: plugin message channels, outgoing and incoming.
 */
public class Messenger {
    private final Set<String> outgoing = new HashSet<>();
    private final List<Object[]> incoming = new ArrayList<>();

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.add(plugin.getName() + "|" + channel);
    }

    public void unregisterOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.remove(plugin.getName() + "|" + channel);
    }

    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.contains(plugin.getName() + "|" + channel);
    }

    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        // A repeated registration is appended again and its listener then runs twice per message;
        // Paper refuses it.
        incoming.add(new Object[] {plugin, channel, listener});
    }

    public void unregisterIncomingPluginChannel(Plugin plugin, String channel) {
        incoming.removeIf(r -> r[0] == plugin && r[1].equals(channel));
    }

    /**
     * Hands a message that came in from the proxy to every listener of its channel.
     */
    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        for (Object[] registration : new ArrayList<>(incoming)) {
            if (registration[1].equals(channel) && ((Plugin) registration[0]).isEnabled()) {
                ((PluginMessageListener) registration[2]).onPluginMessageReceived(channel, source, message);
            }
        }
    }
}
