package org.bukkit.advancement;

import org.bukkit.NamespacedKey;

/**
 * Stand-in Paper server: an advancement. The stand-in server has none.
 */
public interface Advancement {

    NamespacedKey getKey();
}
