package org.bukkit;

/**
 * Stand-in Paper server: particle types (1.20.5+ names).
 */
public enum Particle {
    PORTAL, CAMPFIRE_COSY_SMOKE, SMOKE, DUST, EXPLOSION, ENCHANT, HEART, FLAME, SNOWFLAKE, HAPPY_VILLAGER,
    NOTE, ELECTRIC_SPARK, POOF, CLOUD, SPLASH, BUBBLE_COLUMN_UP, WITCH, FIREWORK, TOTEM_OF_UNDYING,
    DRAGON_BREATH;

    /**
     * Colour and size for DUST.
     */
    public static class DustOptions {
        // Stand-in: not kept, since nothing reads them back.
        public DustOptions(Color color, float size) {
        }
    }
}
