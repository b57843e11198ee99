/*
 * Each tick collects the tasks whose nextRun has come and runs them in nextRun, then id, order.
 * Repeating tasks are re-armed before their body runs and one-shot tasks are removed first, so a
 * task that cancels itself in its body stops.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

import standin.Out;

/**
 * Stand-in Paper server: time moves only when the console says "tick N"; sync and async tasks
 * alike run in tick order on the console thread. A delay below one tick means the next tick.
 */
public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    private final class Task implements BukkitTask {
        private final int id = nextId++;
        private final Plugin owner;
        private final Consumer<BukkitTask> body;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        private Task(Plugin owner, Consumer<BukkitTask> body, long delay, long period) {
            this.owner = owner;
            this.body = body;
            this.period = period;
            this.nextRun = currentTick + Math.max(1, delay);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }
    }

    private BukkitTask schedule(Plugin plugin, Consumer<BukkitTask> body, long delay, long period) {
        // Paper throws IllegalPluginAccessException here; this stub throws IllegalStateException
        // instead.
        if (plugin == null || !plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(plugin, body, delay, period);
        tasks.add(task);
        return task;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, t -> task.run(), 0, -1);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, t -> task.run(), delay, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, t -> task.run(), delay, Math.max(1, period));
    }

    public void runTaskTimer(Plugin plugin, Consumer<BukkitTask> task, long delay, long period) {
        schedule(plugin, task, delay, Math.max(1, period));
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, t -> task.run(), delay, Math.max(1, period));
    }

    public void cancelTasks(Plugin plugin) {
        new ArrayList<>(tasks).stream().filter(t -> t.owner == plugin).forEach(Task::cancel);
    }

    /**
     * Stand-in: the tasks not yet cancelled or done.
     */
    public int getPendingCount() {
        return tasks.size();
    }

    /**
     * Stand-in: moves time on by the given ticks, running what falls due.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            List<Task> due = new ArrayList<>();
            for (Task task : tasks) {
                if (task.nextRun <= currentTick) {
                    due.add(task);
                }
            }
            due.sort(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
            for (Task task : due) {
                if (task.cancelled) {
                    continue;
                }
                if (task.period > 0) {
                    task.nextRun = currentTick + task.period;
                } else {
                    tasks.remove(task);
                }
                try {
                    task.body.accept(task);
                } catch (RuntimeException e) {
                    Out.println("[WARN] Task #" + task.id + " for " + task.owner.getName() + " generated an exception: " + e);
                    e.printStackTrace(System.out);
                }
            }
        }
    }
}
