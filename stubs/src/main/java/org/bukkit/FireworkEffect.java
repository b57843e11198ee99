/*
 * Keeps a shape and its main colours; unlike Bukkit, with and withColor here accept null values
 * without complaint.
 */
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

    private FireworkEffect(Type type, List<Color> colors) {
        this.type = type;
        this.colors = colors;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Type getType() {
        return type;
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

        public Builder with(Type type) {
            this.type = type;
            return this;
        }

        public Builder withColor(Color... colors) {
            this.colors.addAll(Arrays.asList(colors));
            return this;
        }

        // Stand-in: fade, trail and flicker are not kept, since nothing reads them back.
        public Builder withFade(Color... colors) {
            return this;
        }

        public Builder trail(boolean trail) {
            return this;
        }

        public Builder flicker(boolean flicker) {
            return this;
        }

        public FireworkEffect build() {
            if (colors.isEmpty()) {
                throw new IllegalStateException("Firework effect needs a colour");
            }
            return new FireworkEffect(type, List.copyOf(colors));
        }
    }
}
