// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Runs tasks on server ticks, 20 to a second. */
public class BukkitScheduler {

    /** A task's next tick, and its period, or 0 to run once. */
    static final class Task {
        final Runnable runnable;
        final long period;
        long next;
        boolean cancelled;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    Task schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        schedule(task, delay, 0);
    }

    /** Advances one tick and runs every task due by it. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.next > currentTick) continue;
            if (task.period > 0) task.next += task.period;
            else task.cancelled = true;
            task.runnable.run();
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
