// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit.potion;

public enum PotionEffectType {
    SLOW,
    WEAKNESS,
    SLOW_DIGGING,
    INCREASE_DAMAGE,
    SPEED,
    HEALTH_BOOST
}
