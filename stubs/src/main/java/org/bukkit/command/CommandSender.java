package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

/**
 * Stand-in Paper server: whoever runs a command.
 */
public interface CommandSender extends Audience {

    void sendMessage(String message);

    @Override
    void sendMessage(Component message);

    boolean hasPermission(String permission);
}
