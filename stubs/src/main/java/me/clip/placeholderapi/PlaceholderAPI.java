package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Stand-in for PlaceholderAPI's static entry point, not the real plugin: keeps the registered
 * expansions and replaces %identifier_params% through them.
 */
public final class PlaceholderAPI {

    /** The identifier runs up to the first underscore; the parameters up to the closing %. */
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_\\s]+)_([^%]*)%");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new HashMap<>();

    private PlaceholderAPI() {
    }

    /**
     * Stand-in: forgets every expansion, for a server that starts anew in the same process.
     */
    public static void reset() {
        EXPANSIONS.clear();
    }

    /**
     * Registers an expansion under its identifier, case-insensitive.
     *
     * @param expansion the expansion
     * @return false if that identifier is taken
     */
    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        return EXPANSIONS.putIfAbsent(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion) == null;
    }

    /**
     * Replaces the placeholders in a text for an online player.
     *
     * @param player the player
     * @param text the text
     * @return the text with the placeholders the expansions answer replaced
     */
    public static String setPlaceholders(Player player, String text) {
        return setPlaceholders((OfflinePlayer) player, text);
    }

    /**
     * Replaces the placeholders in a text; unknown ones and those answered with null stay as typed.
     *
     * @param player the player
     * @param text the text
     * @return the text with the placeholders the expansions answer replaced
     */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = EXPANSIONS.get(matcher.group(1).toLowerCase(Locale.ROOT));
            String value = expansion == null ? null : expansion.onRequest(player, matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
