package org.bukkit;

import org.bukkit.potion.PotionEffectType;

/**
 * Stand-in Paper server: keyed lookups. Only the potion effect registry is called.
 *
 * @param <T> the kind of value
 */
public interface Registry<T> {

    Registry<PotionEffectType> POTION_EFFECT_TYPE = PotionEffectType::getByKey;

    /**
     * @param key the key
     * @return the value, or null when none has that key
     */
    T get(NamespacedKey key);
}
