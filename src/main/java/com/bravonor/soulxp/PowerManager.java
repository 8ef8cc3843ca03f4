package com.bravonor.soulxp;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Periodically evaluates online players against {@code power.buff-level-threshold}
 * and applies Strength and Speed buffs to those above it. The buffs are
 * refreshed every {@code power.refresh-seconds} via a repeating task.
 *
 * The buffs are applied with a duration slightly longer than the refresh window
 * so they don't lapse between refreshes.
 *
 * Above {@code power.elite.threshold-level}, players also receive tiered
 * Strength and Health Boost effects. That elite state is derived from current
 * level, so it is removed once the level drops back to the threshold.
 */
public class PowerManager {

    private final SoulXPPlugin plugin;
    private BukkitRunnable task;

    public PowerManager(SoulXPPlugin plugin) {
        this.plugin = plugin;
    }

    public void startTasks() {
        int refreshSeconds = plugin.getConfig().getInt("power.refresh-seconds", 8);
        int refreshTicks = refreshSeconds * 20;
        task = new BukkitRunnable() {
            @Override
            public void run() {
                if (!plugin.getConfig().getBoolean("power.enabled", true)) {
                    // Sweep players and clear stale buffs if the feature was toggled off.
                    for (Player p : plugin.getServer().getOnlinePlayers()) {
                        removeBuffs(p);
                        removeEliteBuffs(p);
                    }
                    return;
                }
                int threshold = plugin.getConfig().getInt("power.buff-level-threshold", 60);
                for (Player p : plugin.getServer().getOnlinePlayers()) {
                    int level = p.getLevel();
                    // The check is strictly greater than the threshold, so a player at exactly
                    // level 60 gets no buffs by default.
                    if (level > threshold) {
                        applyBuffs(p, refreshSeconds);
                    } else {
                        removeBuffs(p);
                    }
                    // Order matters here: both calls touch Strength, and the elite one is applied
                    // last.
                    evaluateElite(p, refreshSeconds);
                }
            }
        };
        task.runTaskTimer(plugin, 20L, refreshTicks);
    }

    public void stopTasks() {
        if (task != null) task.cancel();
    }

    private void applyBuffs(Player player, int refreshSeconds) {
        int strAmp = plugin.getConfig().getInt("power.strength-amplifier", 0);
        int spdAmp = plugin.getConfig().getInt("power.speed-amplifier", 0);
        // Two seconds of overhang so effects don't lapse before the next refresh.
        int duration = refreshSeconds * 20 + 40;
        player.addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, duration, strAmp, true, false));
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, duration, spdAmp, true, false));
    }

    private void removeBuffs(Player player) {
        removeOwnEffect(player, PotionEffectType.INCREASE_DAMAGE);
        removeOwnEffect(player, PotionEffectType.SPEED);
    }

    private void evaluateElite(Player player, int refreshSeconds) {
        if (!plugin.getConfig().getBoolean("power.elite.enabled", true)) {
            removeEliteBuffs(player);
            return;
        }

        int eliteThreshold = plugin.getConfig().getInt("power.elite.threshold-level", 150);
        // The minimum of 1 keeps the tier division from dividing by zero.
        int levelsPerTier = Math.max(1, plugin.getConfig().getInt("power.elite.levels-per-tier", 50));
        int maxStrAmp = plugin.getConfig().getInt("power.elite.max-strength-amplifier", 2);
        int maxBonusHearts = plugin.getConfig().getInt("power.elite.max-bonus-hearts", 10);
        // Health Boost adds two hearts per amplifier level. A cap of 10 hearts becomes amplifier
        // 4, which is five levels.
        int maxHealthAmp = heartsToAmplifier(maxBonusHearts);
        int level = player.getLevel();
        if (level <= eliteThreshold) {
            removeEliteBuffs(player);
            return;
        }

        // With threshold 150 and 50 levels per tier, levels 151 to 200 are tier 0 and 201 starts
        // tier 1. The -1 keeps level 200 in tier 0.
        int tier = (level - eliteThreshold - 1) / levelsPerTier;
        int strAmp = Math.min(tier, maxStrAmp);
        int healthAmp = Math.min(tier, maxHealthAmp);
        int duration = refreshSeconds * 20 + 40;
        player.addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, duration, strAmp, true, false));
        player.addPotionEffect(new PotionEffect(PotionEffectType.HEALTH_BOOST, duration, healthAmp, true, false));
    }

    private void removeEliteBuffs(Player player) {
        // Players without this plugin's Health Boost return early, which skips the health check on
        // every refresh.
        if (!removeOwnEffect(player, PotionEffectType.HEALTH_BOOST)) return;
        AttributeInstance maxHealthAttr = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        // Removing the boost lowers max health, so current health above the new maximum is cut
        // down to it.
        if (maxHealthAttr != null && player.getHealth() > maxHealthAttr.getValue()) {
            player.setHealth(maxHealthAttr.getValue());
        }
    }

    /** Force-evaluate a single player. */
    public void evaluate(Player player) {
        // Runs the same logic as the timer for one player, so a change such as a drain takes
        // effect without waiting for the next refresh.
        if (!plugin.getConfig().getBoolean("power.enabled", true)) {
            removeBuffs(player);
            removeEliteBuffs(player);
            return;
        }
        int threshold = plugin.getConfig().getInt("power.buff-level-threshold", 60);
        int refreshSec = plugin.getConfig().getInt("power.refresh-seconds", 8);
        if (player.getLevel() > threshold) applyBuffs(player, refreshSec);
        else removeBuffs(player);
        evaluateElite(player, refreshSec);
    }

    /**
     * Removes the effect only if it is ambient and without particles, as this plugin adds them, and
     * says whether it did. HollowManager uses it for its own effects too.
     */
    static boolean removeOwnEffect(Player player, PotionEffectType type) {
        PotionEffect effect = player.getPotionEffect(type);
        if (effect == null || !effect.isAmbient() || effect.hasParticles()) return false;
        player.removePotionEffect(type);
        return true;
    }

    private static int heartsToAmplifier(int hearts) {
        if (hearts <= 0) return 0;
        // Rounds up to whole two-heart levels: 1 heart gives amplifier 0, 3 gives 1 (4 hearts), 10
        // gives 4.
        return Math.max(0, (int) Math.ceil(hearts / 2.0) - 1);
    }
}
