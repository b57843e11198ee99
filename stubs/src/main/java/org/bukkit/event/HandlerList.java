package org.bukkit.event;

import org.bukkit.Bukkit;

/**
 * Stand-in Paper server: removes registered handlers.
 */
public final class HandlerList {

    private HandlerList() {
    }

    public static void unregisterAll(Listener listener) {
        Bukkit.getPluginManager().unregister(listener);
    }
}
