package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import standin.Out;

/**
 * Stand-in Paper server: the console, which has every permission and prints what it is told.
 */
public class ConsoleCommandSender implements CommandSender {

    @Override
    public void sendMessage(String message) {
        Out.println("[console] " + message.replace('\u00a7', '&'));
    }

    @Override
    public void sendMessage(Component message) {
        Out.println("[console] " + LegacyComponentSerializer.legacyAmpersand().serialize(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
