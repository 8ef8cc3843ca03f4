/*
 * Treats a player's raw XP as a currency balance: reads and writes go through XpUtils, and each
 * successful change is followed by evaluate calls on the hollow and power managers for every
 * player touched. A dollar layer converts amounts with the configurable currency.xp-per-dollar
 * ratio and acts only on online players.
 */
package com.bravonor.soulxp;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Soul economy core — wraps player raw XP as balance.
 */
public class SoulEconomy {

    private final SoulXPPlugin plugin;

    public SoulEconomy(SoulXPPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The balance is the player's live raw XP, so XP changes made anywhere else show up
     * immediately.
     */
    public long getBalance(Player player) {
        return XpUtils.getRawXp(player);
    }

    public boolean has(Player player, long amount) {
        return getBalance(player) >= amount;
    }

    /**
     * Non-positive amounts are refused with false before anything changes.
     */
    public boolean give(Player player, long amount) {
        if (amount <= 0) return false;
        XpUtils.giveRawXp(player, amount);
        plugin.getHollowManager().evaluate(player);
        plugin.getPowerManager().evaluate(player);
        return true;
    }

    public boolean take(Player player, long amount) {
        if (amount <= 0) return false;
        // The check comes first so XpUtils is never asked to remove more than the player holds.
        if (!has(player, amount)) return false;
        XpUtils.takeRawXp(player, amount);
        plugin.getHollowManager().evaluate(player);
        plugin.getPowerManager().evaluate(player);
        return true;
    }

    public boolean set(Player player, long amount) {
        // Unlike give and take, zero is accepted here, which clears the balance.
        if (amount < 0) return false;
        XpUtils.setRawXp(player, amount);
        plugin.getHollowManager().evaluate(player);
        plugin.getPowerManager().evaluate(player);
        return true;
    }

    public boolean transfer(Player from, Player to, long amount) {
        if (amount <= 0) return false;
        if (!has(from, amount)) return false;
        XpUtils.takeRawXp(from, amount);
        XpUtils.giveRawXp(to, amount);
        // Both managers evaluate each player only after both balances have changed, so they see
        // the final state.
        plugin.getHollowManager().evaluate(from);
        plugin.getHollowManager().evaluate(to);
        plugin.getPowerManager().evaluate(from);
        plugin.getPowerManager().evaluate(to);
        return true;
    }

    public double xpPerDollar() {
        return plugin.getConfig().getDouble("currency.xp-per-dollar", 1.0);
    }

    public long dollarsToXp(double dollars) {
        // Rounded to nearest: at the default ratio 1.0, $2.50 becomes 3 XP and $0.40 becomes 0,
        // which give and take then refuse.
        return Math.round(dollars * xpPerDollar());
    }

    public double xpToDollars(long xp) {
        double xpd = xpPerDollar();
        // A ratio of zero or less yields 0.0 instead of dividing.
        return xpd > 0 ? xp / xpd : 0.0;
    }

    public double getBalanceDollars(OfflinePlayer op) {
        // Offline players report 0.0, so hasBalance fails for any positive amount.
        if (!op.isOnline() || op.getPlayer() == null) return 0.0;
        return xpToDollars(getBalance(op.getPlayer()));
    }

    public boolean hasBalance(OfflinePlayer op, double dollars) {
        return getBalanceDollars(op) >= dollars;
    }

    public boolean withdrawDollars(OfflinePlayer op, double dollars) {
        if (!op.isOnline() || op.getPlayer() == null) return false;
        return take(op.getPlayer(), dollarsToXp(dollars));
    }

    public boolean depositDollars(OfflinePlayer op, double dollars) {
        if (!op.isOnline() || op.getPlayer() == null) return false;
        return give(op.getPlayer(), dollarsToXp(dollars));
    }
}
