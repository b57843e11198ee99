package org.bukkit.scoreboard;

/**
 * Stand-in Paper server: objective criteria; only the dummy one is used.
 */
public final class Criteria {
    public static final Criteria DUMMY = new Criteria();

    private Criteria() {
    }
}
