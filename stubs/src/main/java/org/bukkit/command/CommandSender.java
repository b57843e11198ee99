package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.Server;

/**
 * Stand-in Paper server: whoever runs a command.
 */
public interface CommandSender extends Audience {

    void sendMessage(String message);

    @Override
    void sendMessage(Component message);

    String getName();

    boolean hasPermission(String permission);

    boolean isOp();

    Server getServer();
}
