/*
 * Tracks which online players are Hollow (raw XP at or below hollow.trigger-at-xp) and runs four
 * repeating timers created in startTasks: one reapplies Hollow potion effects, one puffs smoke
 * above Hollow players, one gives lighter debuffs to other players under a level, and one drains
 * XP down to a floor. The hollowPlayers set is the shared state: evaluate moves players in and out
 * of it through enter and exit, the effect and smoke timers read it, and onPlayerQuit drops
 * entries. After each drain, the drain timer calls evaluate and the PowerManager's evaluate so
 * both states follow the new XP at once. getNextDrainSeconds counts from the moment startTasks
 * ran, and stopTasks cancels whichever timers exist.
 */
package com.bravonor.soulxp;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class HollowManager {

    private final SoulXPPlugin plugin;
    /**
     * UUIDs of players currently marked Hollow; only enter adds to it, and only exit and
     * onPlayerQuit remove from it.
     */
    private final Set<UUID> hollowPlayers = new HashSet<>();
    private BukkitRunnable effectTask;
    private BukkitRunnable particleTask;
    private BukkitRunnable debuffTask;
    private BukkitRunnable drainTask;
    private long floorXp;
    /**
     * Replaced from drain.interval-seconds in startTasks; until then getNextDrainSeconds and
     * getDrainIntervalSeconds work from this 60.
     */
    private long drainIntervalSeconds = 60;
    // Reference point for counting down to the next drain. Set when startTasks() runs.
    private long drainStartedAtMs = 0;

    public HollowManager(SoulXPPlugin plugin) {
        this.plugin = plugin;
    }

    public void startTasks() {
        // Cache the floor XP for drain checks.
        int floorLevel = plugin.getConfig().getInt("drain.floor-level", 20);
        floorXp = XpUtils.totalXpForLevel(floorLevel);

        // Seconds times 20 ticks per second, so the default 8 gives a 160-tick period.
        int refreshTicks = plugin.getConfig().getInt("hollow.effects.refresh-seconds", 8) * 20;
        int smokeTicks = plugin.getConfig().getInt("hollow.smoke-interval-ticks", 40);

        effectTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Offline or unknown UUIDs are skipped here, not removed from the set.
                for (UUID uid : hollowPlayers) {
                    Player p = plugin.getServer().getPlayer(uid);
                    if (p == null || !p.isOnline()) continue;
                    applyHollowEffects(p);
                }
            }
        };
        effectTask.runTaskTimer(plugin, 20L, refreshTicks);

        particleTask = new BukkitRunnable() {
            @Override
            public void run() {
                // The toggle is read on every run, so switching smoke off in the config takes
                // effect without restarting the timer.
                if (!plugin.getConfig().getBoolean("hollow.smoke-particles", true)) return;
                for (UUID uid : hollowPlayers) {
                    Player p = plugin.getServer().getPlayer(uid);
                    if (p == null || !p.isOnline()) continue;
                    // Eight smoke particles around a point one block above the player's location,
                    // spread 0.3 by 0.5 by 0.3, with speed 0.01.
                    p.getWorld().spawnParticle(Particle.SMOKE_NORMAL,
                            p.getLocation().add(0, 1, 0),
                            8, 0.3, 0.5, 0.3, 0.01);
                }
            }
        };
        particleTask.runTaskTimer(plugin, 20L, smokeTicks);

        int debuffRefreshTicks = plugin.getConfig().getInt("debuffs.refresh-seconds", 8) * 20;
        debuffTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (!plugin.getConfig().getBoolean("debuffs.enabled", true)) return;
                int belowLevel = plugin.getConfig().getInt("debuffs.below-level", 20);
                for (Player p : plugin.getServer().getOnlinePlayers()) {
                    int level = p.getLevel();
                    long xp = XpUtils.getRawXp(p);
                    long hollowTrigger = plugin.getConfig().getLong("hollow.trigger-at-xp", 0);
                    // Skip players already handled by hollow effects
                    if (xp <= hollowTrigger && plugin.getConfig().getBoolean("hollow.enabled", true)) continue;
                    // Level, not raw XP, decides debuffs: below debuffs.below-level (default 20)
                    // they are applied, otherwise removed, so a player reaching level 20 loses
                    // them on the next run.
                    if (level < belowLevel) {
                        applyDebuffs(p);
                    } else {
                        // Only ambient, particle-free effects are stripped, so a potion the player
                        // drank stays.
                        removeDebuffs(p);
                    }
                }
            }
        };
        debuffTask.runTaskTimer(plugin, 40L, debuffRefreshTicks);

        // Drain task — fires every drain.interval-seconds
        drainIntervalSeconds = plugin.getConfig().getLong("drain.interval-seconds", 60);
        // At 20 ticks per second the default 60 seconds becomes 1200 ticks, used both as the first
        // delay and as the period.
        long drainIntervalTicks = 20L * drainIntervalSeconds;
        // Anchor the countdown to "now", when the drain task is scheduled.
        drainStartedAtMs = System.currentTimeMillis();
        drainTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (!plugin.getConfig().getBoolean("drain.enabled", true)) return;
                // This amount is taken once per interval, so with a 30-second interval the default
                // 200 is taken twice a minute.
                long drainAmount = plugin.getConfig().getLong("drain.amount-per-minute", 200);
                String exemptPerm = plugin.getConfig().getString("drain.exempt-permission", "soulxp.drain.exempt");
                int floorLvl = plugin.getConfig().getInt("drain.floor-level", 20);
                // Recomputed on each run so a changed drain.floor-level applies without restarting
                // the timer.
                long fxp = XpUtils.totalXpForLevel(floorLvl);

                for (Player p : plugin.getServer().getOnlinePlayers()) {
                    if (p.hasPermission(exemptPerm)) continue;
                    long current = XpUtils.getRawXp(p);
                    if (current <= fxp) continue; // already at or below floor
                    // Clamped at the floor: with a floor of 1000 XP and 1150 held, 1150 - 200 =
                    // 950 becomes 1000.
                    long newXp = Math.max(fxp, current - drainAmount);
                    XpUtils.setRawXp(p, newXp);
                    // Both evaluations run right after the drain so Hollow state and power buffs
                    // follow the new XP instead of waiting for their next refresh.
                    evaluate(p);
                    plugin.getPowerManager().evaluate(p);
                }
            }
        };
        drainTask.runTaskTimer(plugin, drainIntervalTicks, drainIntervalTicks);
    }

    /** Seconds remaining until the next drain tick, or -1 if drain is disabled. */
    public long getNextDrainSeconds() {
        if (!plugin.getConfig().getBoolean("drain.enabled", true)) return -1;
        long elapsedMs = System.currentTimeMillis() - drainStartedAtMs;
        long intervalMs = drainIntervalSeconds * 1000L;
        // With a 60-second interval and 125,300 ms elapsed, 125,300 % 60,000 = 5,300, so 54,700 ms
        // remain.
        long remainingMs = intervalMs - (elapsedMs % intervalMs);
        // Rounds up to whole seconds: 54,700 ms gives 55, and an exact multiple of the interval
        // gives the full 60 rather than 0.
        return (remainingMs + 999L) / 1000L;
    }

    /** Configured drain interval, in seconds. */
    public long getDrainIntervalSeconds() {
        return drainIntervalSeconds;
    }

    public void stopTasks() {
        if (effectTask != null) effectTask.cancel();
        if (particleTask != null) particleTask.cancel();
        if (debuffTask != null) debuffTask.cancel();
        if (drainTask != null) drainTask.cancel();
    }

    // ---------------------------------------------------------------------------
    // State management
    // ---------------------------------------------------------------------------

    public void evaluate(Player player) {
        long xp = XpUtils.getRawXp(player);
        long trigger = plugin.getConfig().getLong("hollow.trigger-at-xp", 0);
        // With the default trigger of 0, only zero raw XP counts as Hollow; turning hollow.enabled
        // off makes this false, so each tracked player exits on their next evaluate.
        boolean shouldBeHollow = plugin.getConfig().getBoolean("hollow.enabled", true)
                && xp <= trigger;

        // Only changes of state act, so repeated calls for an unchanged player send no message and
        // reapply nothing.
        if (shouldBeHollow && !hollowPlayers.contains(player.getUniqueId())) {
            enter(player);
        } else if (!shouldBeHollow && hollowPlayers.contains(player.getUniqueId())) {
            exit(player);
        }
    }

    public boolean isHollow(Player player) {
        return hollowPlayers.contains(player.getUniqueId());
    }

    private void enter(Player player) {
        // Added first so the effect timer keeps refreshing this player from now on.
        hollowPlayers.add(player.getUniqueId());
        applyHollowEffects(player);
        if (plugin.getConfig().getBoolean("hollow.gray-display-name", true)) {
            // Replaces the display name with the plain name in dark gray; exit sets it back to the
            // uncolored plain name.
            player.displayName(Component.text(
                    player.getName(), NamedTextColor.DARK_GRAY));
        }
        String msg = plugin.getConfig().getString("messages.hollow-enter", "&8Your soul has gone Hollow.");
        player.sendMessage(plugin.colorize(msg));
    }

    private void exit(Player player) {
        hollowPlayers.remove(player.getUniqueId());
        removeHollowEffects(player);
        if (plugin.getConfig().getBoolean("hollow.gray-display-name", true)) {
            player.displayName(Component.text(player.getName()));
        }
        String msg = plugin.getConfig().getString("messages.hollow-exit", "&dYour soul has recovered.");
        player.sendMessage(plugin.colorize(msg));
    }

    private void applyHollowEffects(Player player) {
        int slowAmp = plugin.getConfig().getInt("hollow.effects.slowness-amplifier", 2);
        int weakAmp = plugin.getConfig().getInt("hollow.effects.weakness-amplifier", 1);
        int fatigueAmp = plugin.getConfig().getInt("hollow.effects.mining-fatigue-amplifier", 1);
        // Refresh period plus 40 ticks (200 against the default 160-tick timer), so each
        // application overlaps the next and the effects never lapse between runs.
        int duration = plugin.getConfig().getInt("hollow.effects.refresh-seconds", 8) * 20 + 40;

        // Ambient with no particles is the marker PowerManager.removeOwnEffect checks before
        // removing an effect.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, duration, slowAmp, true, false));
        player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, duration, weakAmp, true, false));
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_DIGGING, duration, fatigueAmp, true, false));
    }

    private void removeHollowEffects(Player player) {
        // These are the same effect types as the debuffs; removal goes by the ambient,
        // particle-free marker, not by which feature applied the effect.
        PowerManager.removeOwnEffect(player, PotionEffectType.SLOW);
        PowerManager.removeOwnEffect(player, PotionEffectType.WEAKNESS);
        PowerManager.removeOwnEffect(player, PotionEffectType.SLOW_DIGGING);
    }

    private void applyDebuffs(Player player) {
        int slowAmp = plugin.getConfig().getInt("debuffs.slowness-amplifier", 0);
        int weakAmp = plugin.getConfig().getInt("debuffs.weakness-amplifier", 0);
        int fatigueAmp = plugin.getConfig().getInt("debuffs.mining-fatigue-amplifier", 0);
        // Uses debuffs.refresh-seconds, the debuff timer's own period, with the same 40-tick
        // overlap.
        int duration = plugin.getConfig().getInt("debuffs.refresh-seconds", 8) * 20 + 40;

        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, duration, slowAmp, true, false));
        player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, duration, weakAmp, true, false));
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_DIGGING, duration, fatigueAmp, true, false));
    }

    private void removeDebuffs(Player player) {
        PowerManager.removeOwnEffect(player, PotionEffectType.SLOW);
        PowerManager.removeOwnEffect(player, PotionEffectType.WEAKNESS);
        PowerManager.removeOwnEffect(player, PotionEffectType.SLOW_DIGGING);
    }

    public void onPlayerJoin(Player player) {
        // The floor is applied first, so evaluate compares the raised XP against the Hollow
        // trigger.
        enforceFloor(player);
        evaluate(player);
    }

    public void onPlayerQuit(Player player) {
        // Only the set entry is dropped; effects and display name stay on the player, and the next
        // join runs evaluate again.
        hollowPlayers.remove(player.getUniqueId());
    }

    /** Raises the player's XP to the floor level if it is below it. */
    public void enforceFloor(Player player) {
        int floorLevel = plugin.getConfig().getInt("drain.floor-level", 20);
        long fxp = XpUtils.totalXpForLevel(floorLevel);
        long current = XpUtils.getRawXp(player);
        // Strictly below, so a player exactly at the floor is left untouched, in line with the
        // drain loop skipping players at or below it.
        if (current < fxp) {
            XpUtils.setRawXp(player, fxp);
        }
    }
}
