package com.bravonor.soulxp;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;

/**
 * Vault Economy provider. Amounts are dollars, converted to raw XP at currency.xp-per-dollar by
 * SoulEconomy, so offline players read 0 and cannot pay or be paid.
 */
public class SoulVaultEconomy implements Economy {

    private final SoulXPPlugin plugin;

    public SoulVaultEconomy(SoulXPPlugin plugin) {
        this.plugin = plugin;
    }

    @Override public boolean isEnabled() { return plugin.isEnabled(); }
    @Override public String getName()    { return "SoulXP"; }

    @Override
    public double getBalance(OfflinePlayer player) {
        return plugin.getEconomy().getBalanceDollars(player);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return plugin.getEconomy().hasBalance(player, amount);
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        if (!plugin.getEconomy().withdrawDollars(player, amount)) {
            return response(player, 0, player.isOnline() ? "Not enough XP." : "Player is offline.");
        }
        return response(player, amount, null);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (!plugin.getEconomy().depositDollars(player, amount)) {
            return response(player, 0, player.isOnline() ? "Amount must be positive." : "Player is offline.");
        }
        return response(player, amount, null);
    }

    // A null error means success. The balance is the one after the change.
    private EconomyResponse response(OfflinePlayer player, double amount, String error) {
        return new EconomyResponse(amount, getBalance(player),
                error == null ? ResponseType.SUCCESS : ResponseType.FAILURE, error);
    }
}
