package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in Paper server: a firework effect and its builder.
 */
public final class FireworkEffect {

    /**
     * Firework shapes.
     */
    public enum Type {
        BALL, BALL_LARGE, STAR, BURST, CREEPER
    }

    private final Type type;
    private final List<Color> colors;
    private final List<Color> fadeColors;
    private final boolean trail;
    private final boolean flicker;

    private FireworkEffect(Type type, List<Color> colors, List<Color> fadeColors, boolean trail, boolean flicker) {
        this.type = type;
        this.colors = colors;
        this.fadeColors = fadeColors;
        this.trail = trail;
        this.flicker = flicker;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Type getType() {
        return type;
    }

    public List<Color> getColors() {
        return colors;
    }

    public List<Color> getFadeColors() {
        return fadeColors;
    }

    public boolean hasTrail() {
        return trail;
    }

    public boolean hasFlicker() {
        return flicker;
    }

    @Override
    public String toString() {
        return type + colors.toString();
    }

    /**
     * Builds an effect.
     */
    public static final class Builder {
        private Type type = Type.BALL;
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fadeColors = new ArrayList<>();
        private boolean trail;
        private boolean flicker;

        public Builder with(Type type) {
            this.type = type;
            return this;
        }

        public Builder withColor(Color... colors) {
            this.colors.addAll(Arrays.asList(colors));
            return this;
        }

        public Builder withFade(Color... colors) {
            this.fadeColors.addAll(Arrays.asList(colors));
            return this;
        }

        public Builder trail(boolean trail) {
            this.trail = trail;
            return this;
        }

        public Builder flicker(boolean flicker) {
            this.flicker = flicker;
            return this;
        }

        public FireworkEffect build() {
            if (colors.isEmpty()) {
                throw new IllegalStateException("Firework effect needs a colour");
            }
            return new FireworkEffect(type, List.copyOf(colors), List.copyOf(fadeColors), trail, flicker);
        }
    }
}
