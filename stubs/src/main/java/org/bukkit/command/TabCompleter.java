package org.bukkit.command;

import java.util.List;

/**
 * Stand-in Paper server: completes a command's arguments.
 */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
