package org.bukkit.scoreboard;

/**
 * Stand-in Paper server: an entry's score on an objective.
 */
public class Score {
    private final Objective objective;
    private final String entry;

    Score(Objective objective, String entry) {
        this.objective = objective;
        this.entry = entry;
    }

    public String getEntry() {
        return entry;
    }

    public Objective getObjective() {
        return objective;
    }

    public int getScore() {
        return objective.scores().getOrDefault(entry, 0);
    }

    public void setScore(int score) {
        objective.scores().put(entry, score);
    }

    public boolean isScoreSet() {
        return objective.scores().containsKey(entry);
    }

    public void resetScore() {
        objective.scores().remove(entry);
    }
}
