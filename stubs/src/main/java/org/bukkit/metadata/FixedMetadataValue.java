package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in Paper server: a metadata value that never changes.
 */
public class FixedMetadataValue implements MetadataValue {
    private final Plugin owner;

    public FixedMetadataValue(Plugin owner, Object value) {
        this.owner = owner;
    }

    @Override
    public Plugin getOwningPlugin() {
        return owner;
    }
}
