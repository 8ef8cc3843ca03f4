// Stand-in for the Vault API, which no registry here serves: only the members SoulXP uses.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** An economy provider that other plugins load from the ServicesManager. */
public interface Economy {

    boolean isEnabled();

    String getName();

    double getBalance(OfflinePlayer player);

    boolean has(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
