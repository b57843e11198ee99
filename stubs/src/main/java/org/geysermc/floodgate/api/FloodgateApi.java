package org.geysermc.floodgate.api;

import java.util.UUID;

import standin.plugins.FloodgatePlugin;

/**
 * Stand-in for Floodgate's API, not the real one: the members ZenneTix calls. Bedrock players and
 * their pending forms are kept by the floodgate stand-in plugin (standin.plugins.FloodgatePlugin).
 */
public final class FloodgateApi {

    private static final FloodgateApi INSTANCE = new FloodgateApi();

    private FloodgateApi() {
    }

    /**
     * Returns the API.
     *
     * @return the one instance
     */
    public static FloodgateApi getInstance() {
        return INSTANCE;
    }

    /**
     * Tells whether a player joined through Floodgate, as a Bedrock player.
     *
     * @param uuid the player's id
     * @return true for a Bedrock player
     */
    public boolean isFloodgatePlayer(UUID uuid) {
        return FloodgatePlugin.isBedrock(uuid);
    }

    /**
     * Shows a form to a Bedrock player.
     *
     * @param uuid the player's id
     * @param form the form
     * @return false if the player is not an online Bedrock player
     */
    public boolean sendForm(UUID uuid, Object form) {
        return FloodgatePlugin.sendForm(uuid, form);
    }
}
