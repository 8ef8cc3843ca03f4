/*
 * Keeps a sorted copy of online players' names and raw XP for leaderboard reads. A repeating timer
 * set up by start calls refresh, which rebuilds the list from scratch, and getTop, getEntry and
 * size read it under the same lock, so a reader never sees a half-built list.
 */
package com.bravonor.soulxp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class LeaderboardManager {

    private final SoulXPPlugin plugin;
    /** Sorted descending snapshot of online players: (playerName, rawXp). */
    private final List<Map.Entry<String, Long>> snapshot = new ArrayList<>();
    private BukkitRunnable updateTask;

    public LeaderboardManager(SoulXPPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        // When disabled no timer is made, and the snapshot stays empty unless refresh is called
        // directly.
        if (!plugin.getConfig().getBoolean("leaderboard.enabled", true)) return;
        int seconds = plugin.getConfig().getInt("leaderboard.update-seconds", 60);
        long ticks = seconds * 20L;
        updateTask = new BukkitRunnable() {
            @Override
            public void run() {
                refresh();
            }
        };
        updateTask.runTaskTimer(plugin, 20L, ticks);
    }

    public void stop() {
        if (updateTask != null) updateTask.cancel();
    }

    public synchronized void refresh() {
        snapshot.clear();
        for (Player p : Bukkit.getOnlinePlayers()) {
            snapshot.add(Map.entry(p.getName(), XpUtils.getRawXp(p)));
        }
        // Descending by XP; List.sort is stable, so tied players keep their online-player order.
        snapshot.sort((first, second) -> Long.compare(second.getValue(), first.getValue()));
    }

    /** Returns top N entries from current snapshot. */
    public synchronized List<Map.Entry<String, Long>> getTop(int n) {
        int size = Math.min(n, snapshot.size());
        // Copied so a later refresh doesn't change the caller's list; n is clipped to the size but
        // must not be negative.
        return Collections.unmodifiableList(new ArrayList<>(snapshot.subList(0, size)));
    }

    /** Returns the entry at a 1-based position, or null if out of range. */
    public synchronized Map.Entry<String, Long> getEntry(int pos) {
        if (pos < 1 || pos > snapshot.size()) return null;
        // Position 1 is the highest XP.
        return snapshot.get(pos - 1);
    }

    public synchronized int size() {
        return snapshot.size();
    }
}
