/*
 * Colours are built here only through the three- and four-component factories; Bukkit's fromRGB
 * taking one packed int is absent.
 */
package org.bukkit;

/**
 * Stand-in Paper server: an ARGB colour.
 */
public final class Color {
    public static final Color WHITE = fromRGB(0xFF, 0xFF, 0xFF);
    public static final Color SILVER = fromRGB(0xC0, 0xC0, 0xC0);
    public static final Color GRAY = fromRGB(0x80, 0x80, 0x80);
    public static final Color BLACK = fromRGB(0, 0, 0);
    public static final Color RED = fromRGB(0xFF, 0, 0);
    public static final Color MAROON = fromRGB(0x80, 0, 0);
    public static final Color YELLOW = fromRGB(0xFF, 0xFF, 0);
    public static final Color OLIVE = fromRGB(0x80, 0x80, 0);
    public static final Color LIME = fromRGB(0, 0xFF, 0);
    public static final Color GREEN = fromRGB(0, 0x80, 0);
    public static final Color AQUA = fromRGB(0, 0xFF, 0xFF);
    public static final Color TEAL = fromRGB(0, 0x80, 0x80);
    public static final Color BLUE = fromRGB(0, 0, 0xFF);
    public static final Color NAVY = fromRGB(0, 0, 0x80);
    public static final Color FUCHSIA = fromRGB(0xFF, 0, 0xFF);
    public static final Color PURPLE = fromRGB(0x80, 0, 0x80);
    public static final Color ORANGE = fromRGB(0xFF, 0xA5, 0);

    private final int alpha;
    private final int red;
    private final int green;
    private final int blue;

    private Color(int alpha, int red, int green, int blue) {
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) {
        return fromARGB(255, red, green, blue);
    }

    public static Color fromARGB(int alpha, int red, int green, int blue) {
        for (int v : new int[] {alpha, red, green, blue}) {
            if (v < 0 || v > 255) {
                throw new IllegalArgumentException("Colour component out of range: " + v);
            }
        }
        return new Color(alpha, red, green, blue);
    }

    public int asRGB() {
        return (red << 16) | (green << 8) | blue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color c && c.alpha == alpha && c.asRGB() == asRGB();
    }

    @Override
    public int hashCode() {
        return asRGB() ^ (alpha << 24);
    }

    @Override
    public String toString() {
        // Prints lower-case #rrggbb and leaves out alpha, whereas Bukkit's Color prints a
        // bracketed form.
        return String.format("#%02x%02x%02x", red, green, blue);
    }
}
