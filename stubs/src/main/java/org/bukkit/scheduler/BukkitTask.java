package org.bukkit.scheduler;

/**
 * Stand-in Paper server: a scheduled task.
 */
public interface BukkitTask {

    int getTaskId();

    boolean isCancelled();

    void cancel();
}
