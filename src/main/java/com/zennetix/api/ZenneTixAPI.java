package com.zennetix.api;

import com.zennetix.ZenneTix;

/**
 * Entry point for other plugins: hands out the running ZenneTix instance.
 */
public final class ZenneTixAPI {

    private static ZenneTix plugin;

    private ZenneTixAPI() {
    }

    /**
     * Stores the plugin instance; called once from ZenneTix.onEnable.
     *
     * @param instance the enabled plugin
     */
    public static void init(ZenneTix instance) {
        plugin = instance;
    }

    /**
     * Gets the plugin instance.
     *
     * @return the plugin, or null before it was enabled
     */
    public static ZenneTix getPlugin() {
        return plugin;
    }
}
