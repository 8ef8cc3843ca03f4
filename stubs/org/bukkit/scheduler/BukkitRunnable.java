// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    private BukkitScheduler.Task task;

    /** Runs after delay ticks, then every period ticks until cancelled. */
    public void runTaskTimer(Plugin plugin, long delay, long period) {
        task = Bukkit.getServer().getScheduler().schedule(this, delay, Math.max(1, period));
    }

    public void cancel() {
        if (task != null) task.cancelled = true;
    }
}
