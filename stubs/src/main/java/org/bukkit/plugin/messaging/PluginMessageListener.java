package org.bukkit.plugin.messaging;

import org.bukkit.entity.Player;

/**
 * Stand-in Paper server: receives plugin messages on a channel.
 */
public interface PluginMessageListener {

    void onPluginMessageReceived(String channel, Player player, byte[] message);
}
