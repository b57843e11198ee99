/*
 * Registers ten effect types in a name map as the class loads. getByName upper-cases its argument
 * and getByKey scans the map. Any other name or key gives null, though Paper has many more types.
 */
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/**
 * Stand-in Paper server: potion effect types (1.20.5+ names), found by name or key.
 */
public final class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();

    public static final PotionEffectType SPEED = register("SPEED", "speed");
    public static final PotionEffectType SLOWNESS = register("SLOWNESS", "slowness");
    public static final PotionEffectType HASTE = register("HASTE", "haste");
    public static final PotionEffectType STRENGTH = register("STRENGTH", "strength");
    public static final PotionEffectType JUMP_BOOST = register("JUMP_BOOST", "jump_boost");
    public static final PotionEffectType NAUSEA = register("NAUSEA", "nausea");
    public static final PotionEffectType RESISTANCE = register("RESISTANCE", "resistance");
    public static final PotionEffectType INVISIBILITY = register("INVISIBILITY", "invisibility");
    public static final PotionEffectType NIGHT_VISION = register("NIGHT_VISION", "night_vision");
    public static final PotionEffectType GLOWING = register("GLOWING", "glowing");

    private final String name;
    private final NamespacedKey key;

    private PotionEffectType(String name, String key) {
        this.name = name;
        this.key = NamespacedKey.minecraft(key);
    }

    private static PotionEffectType register(String name, String key) {
        PotionEffectType type = new PotionEffectType(name, key);
        BY_NAME.put(name, type);
        return type;
    }

    public String getName() {
        return name;
    }

    public NamespacedKey getKey() {
        return key;
    }

    @Deprecated
    public static PotionEffectType getByName(String name) {
        return name == null ? null : BY_NAME.get(name.toUpperCase());
    }

    public static PotionEffectType getByKey(NamespacedKey key) {
        for (PotionEffectType type : BY_NAME.values()) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
