package com.zennetix.utils;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Turns legacy colour-coded text into Adventure components and back.
 */
public final class MessageUtils {

    private static final LegacyComponentSerializer SERIALIZER = LegacyComponentSerializer.legacyAmpersand();

    private MessageUtils() {
    }

    /**
     * Converts text with & or § colour codes into a component.
     *
     * @param text the text to convert, may be null
     * @return the coloured component, empty for null
     */
    public static Component colorize(String text) {
        if (text == null) {
            return Component.empty();
        }
        // § codes are read as & codes, so config text and hard-coded § strings both work.
        return SERIALIZER.deserialize(text.replace('§', '&'));
    }

    /**
     * Converts each line with {@link #colorize(String)}.
     *
     * @param lines the lines to convert
     * @return the coloured components, in order
     */
    public static List<Component> colorize(List<String> lines) {
        List<Component> components = new ArrayList<>();
        for (String line : lines) {
            components.add(colorize(line));
        }
        return components;
    }

    /**
     * Converts a component back into text with & colour codes, the form that colorize reads.
     *
     * @param component the component, may be null
     * @return the legacy text, empty for null
     */
    public static String toLegacy(Component component) {
        return component == null ? "" : SERIALIZER.serialize(component);
    }

    /**
     * Removes & and § colour and format codes from text.
     *
     * @param text the text to clean, may be null
     * @return the text without codes, empty for null
     */
    public static String stripColors(String text) {
        return text == null ? "" : text.replaceAll("(?i)[&§][0-9a-fk-orx]", "");
    }
}
