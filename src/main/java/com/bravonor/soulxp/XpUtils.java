package com.bravonor.soulxp;

import org.bukkit.entity.Player;

public final class XpUtils {

    // Levels above 40 each cost a flat amount of XP
    public static final int XP_PER_LEVEL_ABOVE_40 = 193;
    /**
     * The vanilla curves apply up to this level, and each level above it costs a flat amount.
     */
    public static final int FLAT_CAP_LEVEL = 40;

    // Total raw XP at level 40
    private static final long XP_AT_LEVEL_40 = 2920L;

    private XpUtils() {}

    // XP needed to go from the given level to the next one
    public static int xpToNextLevel(int level) {
        // Uses the vanilla step cost for each band. At level 39, 9*39 - 158 = 193, which matches
        // the flat cost above 40.
        if (level < 0) return 7;
        if (level < 16) return 2 * level + 7;
        if (level < 31) return 5 * level - 38;
        if (level < FLAT_CAP_LEVEL) return 9 * level - 158;
        return XP_PER_LEVEL_ABOVE_40;
    }

    // Total raw XP to be at a given level (cumulative needed XP)
    public static long totalXpForLevel(int level) {
        if (level <= 0) return 0L;
        if (level <= FLAT_CAP_LEVEL) return vanillaTotalXp(level);
        // For example, level 41 needs 2920 + 193 = 3113 XP in total.
        return XP_AT_LEVEL_40 + (long)(level - FLAT_CAP_LEVEL) * XP_PER_LEVEL_ABOVE_40;
    }

    // Closed-form vanilla total XP formula by level band
    private static long vanillaTotalXp(int level) {
        if (level <= 16) {
            // L^2 + 6L  (exact integer math)
            return (long) level * level + 6L * level;
        } else if (level <= 31) {
            return Math.round(2.5 * level * level - 40.5 * level + 360.0);
        } else {
            return Math.round(4.5 * level * level - 162.5 * level + 2220.0);
        }
    }

    public static int levelForRawXp(long rawXp) {
        if (rawXp <= 0) return 0;
        // Above level 40 the level is found by division. For example, 3113 XP gives 40 + 193/193 =
        // 41.
        if (rawXp >= XP_AT_LEVEL_40) {
            long extra = rawXp - XP_AT_LEVEL_40;
            return FLAT_CAP_LEVEL + (int)(extra / XP_PER_LEVEL_ABOVE_40);
        }
        // Binary search between 0 and 40
        int lo = 0, hi = FLAT_CAP_LEVEL;
        while (lo < hi) {
            // Rounds mid upward so that lo = mid always advances. The loop returns the highest
            // level whose total does not exceed rawXp.
            int mid = (lo + hi + 1) / 2;
            if (totalXpForLevel(mid) <= rawXp) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        return lo;
    }

    public static long getRawXp(Player player) {
        long base = totalXpForLevel(player.getLevel());
        // Progress is the bar fraction times the current step cost, rounded to whole XP, which gives
        // back exactly what setRawXp stored.
        long progress = Math.round(player.getExp() * xpToNextLevel(player.getLevel()));
        return base + progress;
    }

    public static void setRawXp(Player player, long rawXp) {
        // Negative totals are clamped to 0, which gives level 0 with an empty bar.
        if (rawXp < 0) rawXp = 0;
        int level = levelForRawXp(rawXp);
        long base = totalXpForLevel(level);
        long remaining = rawXp - base;
        int toNext = xpToNextLevel(level);
        float progress = toNext > 0 ? (float) remaining / toNext : 0f;
        player.setLevel(level);
        // Keeps the bar strictly below full, even if float rounding pushes progress up to 1.
        player.setExp(Math.min(progress, 0.9999f));
    }

    public static void giveRawXp(Player player, long amount) {
        setRawXp(player, getRawXp(player) + amount);
    }

    public static void takeRawXp(Player player, long amount) {
        // Taking more XP than the player has leaves them at 0 rather than below it.
        setRawXp(player, Math.max(0L, getRawXp(player) - amount));
    }

    // Returns the raw XP cost to go from the player's current level to (current + levels)
    public static long xpCostForLevels(Player player, int levels) {
        int start = player.getLevel();
        return totalXpForLevel(start + levels) - totalXpForLevel(start);
    }

    // How much raw XP to subtract for N levels down, relative to current level
    public static long rawXpForLevelsFromLevel(int fromLevel, int levels) {
        if (levels <= 0) return 0;
        long higher = totalXpForLevel(fromLevel);
        // The lower bound stops at level 0. For example, 10 levels down from level 5 costs
        // totalXpForLevel(5) = 55.
        long lower  = totalXpForLevel(Math.max(0, fromLevel - levels));
        return Math.max(0, higher - lower);
    }

    public static String formatXp(long xp) {
        return String.format("%,d", xp);
    }
}
