package com.zennetix.gui.bedrock;

import com.zennetix.ZenneTix;
import com.zennetix.libs.cumulus.form.SimpleForm;
import com.zennetix.utils.MessageUtils;

import org.bukkit.entity.Player;
import org.geysermc.floodgate.api.FloodgateApi;

/**
 * Base class for all Bedrock Forms in ZenneTix.
 */
public abstract class BaseBedrockForm {

    protected final ZenneTix plugin;
    protected final Player player;

    public BaseBedrockForm(ZenneTix plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
    }

    /**
     * Opens this form for the player.
     */
    public abstract void open();

    /**
     * Sends a form to the player via Floodgate.
     *
     * @param form the form to send
     */
    protected void sendForm(SimpleForm form) {
        // Without an enabled Floodgate hook the player only gets a chat message and no form is
        // sent.
        if (plugin.getFloodgateHook() == null || !plugin.getFloodgateHook().isEnabled()) {
            player.sendMessage(MessageUtils.colorize("&cBedrock Forms are not available!"));
            return;
        }

        try {
            FloodgateApi.getInstance().sendForm(player.getUniqueId(), form);
        } catch (Exception e) {
            // The failure is logged and reported to the player, not rethrown, so the caller goes
            // on as if the form were sent.
            plugin.debug("Failed to send form to " + player.getName() + ": " + e.getMessage());
            player.sendMessage(MessageUtils.colorize("&cFailed to open menu!"));
        }
    }

    /**
     * Strips color codes from text.
     *
     * @param text the text to process
     * @return processed text
     */
    protected String stripFormatting(String text) {
        return MessageUtils.stripColors(text);
    }

    /**
     * Applies placeholders to text.
     *
     * @param text the text to process
     * @return processed text
     */
    protected String applyPlaceholders(String text) {
        // Apply player placeholders
        text = text.replace("%player%", player.getName());
        // The "%player%" replace leaves "%player_name%" intact because of the underscore, so both
        // forms resolve to the name.
        text = text.replace("%player_name%", player.getName());

        // Apply PlaceholderAPI if available
        if (plugin.hasPlaceholderAPI()) {
            // Runs after the built-in names, so PlaceholderAPI never sees those two tokens.
            text = plugin.getPlaceholderAPIHook().setPlaceholders(player, text);
        }

        return text;
    }
}
