package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in Paper server: a metadata value owned by a plugin.
 */
public interface MetadataValue {

    Plugin getOwningPlugin();
}
