package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Color;
import org.bukkit.Location;

import standin.Out;

/**
 * Stand-in Paper server: a text display entity.
 */
public class TextDisplay extends Display {

    /**
     * Text alignment.
     */
    public enum TextAlignment {
        CENTER, LEFT, RIGHT
    }

    private Component text = Component.empty();

    public TextDisplay(Location location) {
        super(location);
    }

    public Component text() {
        return text;
    }

    public void text(Component text) {
        Component old = this.text;
        this.text = text == null ? Component.empty() : text;
        // A changed text on a spawned display is printed, as its viewers would see it change.
        if (!this.text.equals(old) && getWorld() != null && getWorld().getEntities().contains(this)) {
            Out.println("[" + getWorld().getName() + "] " + describe() + " at " + getLocation());
        }
    }

    // Stand-in: how the text looks is not kept, since nothing reads it back.
    public void setAlignment(TextAlignment alignment) {
    }

    public void setShadowed(boolean shadowed) {
    }

    public void setSeeThrough(boolean seeThrough) {
    }

    public void setBackgroundColor(Color backgroundColor) {
    }

    @Override
    public String describe() {
        return "TextDisplay \"" + LegacyComponentSerializer.legacyAmpersand().serialize(text).replace("\n", "\\n") + "\"";
    }
}
