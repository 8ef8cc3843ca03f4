/*
 * Builds the plugin's managers when the server enables it, wires the /soul command and the event
 * listener, starts each manager's scheduled work, and hooks into Vault and PlaceholderAPI only
 * when they are installed and allowed in config; on disable it stops that work. The getters hand
 * these manager instances to other classes, and prefixed builds player messages as Adventure
 * components.
 */
package com.bravonor.soulxp;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class SoulXPPlugin extends JavaPlugin {

    private SoulEconomy economy;
    private HollowManager hollowManager;
    private PowerManager powerManager;
    private ItemManager itemManager;
    private LeaderboardManager leaderboard;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml into the data folder if none exists yet; the inline
        // defaults passed to getConfig cover keys missing from it.
        saveDefaultConfig();

        economy     = new SoulEconomy(this);
        powerManager = new PowerManager(this);
        hollowManager = new HollowManager(this);
        itemManager  = new ItemManager(this);
        leaderboard  = new LeaderboardManager(this);

        SoulCommand cmdHandler = new SoulCommand(this);
        PluginCommand soulCmd = getCommand("soul");
        // getCommand returns null when soul is not declared in plugin.yml; the plugin then enables
        // without the command.
        if (soulCmd != null) {
            soulCmd.setExecutor(cmdHandler);
            soulCmd.setTabCompleter(cmdHandler);
        }

        getServer().getPluginManager().registerEvents(new SoulListener(this), this);

        hollowManager.startTasks();
        powerManager.startTasks();
        leaderboard.start();

        // Vault is hooked only if it is installed and vault.enabled is not false.
        if (getServer().getPluginManager().getPlugin("Vault") != null) {
            if (getConfig().getBoolean("vault.enabled", true)) {
                registerVault();
            }
        }

        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            if (getConfig().getBoolean("placeholderapi.enabled", true)) {
                new SoulPlaceholders(this).register();
                getLogger().info("Hooked into PlaceholderAPI.");
            }
        }

        getLogger().info("SoulXP enabled. Economy: XP (" + getConfig().getDouble("currency.xp-per-dollar", 1.0) + " XP/$)");
    }

    @Override
    public void onDisable() {
        hollowManager.stopTasks();
        powerManager.stopTasks();
        leaderboard.stop();
        getLogger().info("SoulXP disabled.");
    }

    private void registerVault() {
        try {
            getServer().getServicesManager().register(
                    Economy.class,
                    new SoulVaultEconomy(this),
                    this,
                    ServicePriority.Normal
            );
            getLogger().info("Vault Economy provider registered.");
        } catch (Exception e) {
            getLogger().warning("Failed to register Vault economy: " + e.getMessage());
        }
    }

    public SoulEconomy getEconomy() { return economy; }
    public HollowManager getHollowManager() { return hollowManager; }
    public PowerManager getPowerManager() { return powerManager; }
    public ItemManager getItemManager() { return itemManager; }
    public LeaderboardManager getLeaderboard() { return leaderboard; }

    // Shortcut for colorizing config strings — &x codes to Adventure Components
    public Component colorize(String legacy) {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(legacy);
    }

    // Adds the plugin prefix in front of a message.
    public Component prefixed(String legacy) {
        // The prefix is joined before colorizing, so its codes carry into the message unless it
        // ends in a reset such as the default &r.
        String prefix = getConfig().getString("messages.prefix", "&5&lSoulXP &8» &r");
        return colorize(prefix + legacy);
    }
}
