/*
 * Handles the /soul command and its tab completion. onCommand lowercases the first argument and
 * routes it to a handler, which checks permissions, parses the remaining arguments and then moves
 * XP through the economy returned by plugin.getEconomy(). Admin actions reach one shared routine
 * in two ways: directly ("give", "take", "set"), or through "admin", which shifts the argument
 * array so both forms find the player at index 1 and the amount at index 2. Numeric input is
 * checked by helpers that message the sender and return -1, so handlers only test the sign.
 * Replies come from configurable templates whose placeholders are filled by literal text
 * substitution.
 */
package com.bravonor.soulxp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class SoulCommand implements CommandExecutor, TabCompleter {

    /**
     * Plugin instance that supplies config, economy, item manager and leaderboard; every reply
     * passes through its prefixed or colorize methods.
     */
    private final SoulXPPlugin plugin;

    public SoulCommand(SoulXPPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Always returns true, so Bukkit never falls back to printing the usage string; each branch
     * sends its own error text instead.
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // A bare /soul shows the same help as /soul help.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Matching is case-insensitive, so "BAL" and "bal" both reach the balance handler.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "help" -> sendHelp(sender);
            case "balance", "bal" -> cmdBalance(sender, args);
            case "pay" -> cmdPay(sender, args);
            case "withdraw", "wd" -> cmdWithdraw(sender, args);
            case "top" -> cmdTop(sender, args);
            case "admin" -> cmdAdmin(sender, args);
            // The shorthands keep the original array, so args[1] is the player and args[2] the
            // amount, the same layout cmdAdmin produces by shifting.
            case "give" -> cmdAdminShorthand(sender, args, "give");
            case "take" -> cmdAdminShorthand(sender, args, "take");
            case "set" -> cmdAdminShorthand(sender, args, "set");
            case "reload" -> cmdReload(sender);
            default -> sender.sendMessage(plugin.prefixed("&cUnknown sub-command. Use &d/soul help&c."));
        }
        return true;
    }

    // ============================================================
    // HELP
    // ============================================================

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(plugin.colorize("&5&lSoulXP &8Commands:"));
        sender.sendMessage(plugin.colorize("&d/soul balance [player]      &8— &7Check XP balance"));
        sender.sendMessage(plugin.colorize("&d/soul pay <player> <xp>     &8— &7Send raw XP to a player"));
        sender.sendMessage(plugin.colorize("&d/soul withdraw <levels>     &8— &7Create a Soul Shard (amount = levels to withdraw)"));
        sender.sendMessage(plugin.colorize("&d/soul top [n]               &8— &7XP leaderboard"));
        // Admin lines are listed only for senders holding soulxp.admin, the same permission every
        // admin path checks before acting.
        if (sender.hasPermission("soulxp.admin")) {
            sender.sendMessage(plugin.colorize("&d/soul admin give <player> <xp>"));
            sender.sendMessage(plugin.colorize("&d/soul admin take <player> <xp>"));
            sender.sendMessage(plugin.colorize("&d/soul admin set  <player> <xp>"));
            sender.sendMessage(plugin.colorize("&d/soul admin reload"));
        }
    }

    // ============================================================
    // BALANCE
    // ============================================================

    private void cmdBalance(CommandSender sender, String[] args) {
        // With a name given, the sender may be the console, since only soulxp.balance.others is
        // checked; without a name, the sender must be a player reading their own balance.
        if (args.length >= 2) {
            if (!sender.hasPermission("soulxp.balance.others")) {
                sender.sendMessage(plugin.prefixed(plugin.getConfig().getString("messages.no-permission")));
                return;
            }
            // getPlayerExact matches an online player by full name only, so a partial or offline
            // name ends here with "not found".
            Player target = Bukkit.getPlayerExact(args[1]);
            if (target == null) {
                sender.sendMessage(plugin.prefixed("&cPlayer not found or offline."));
                return;
            }
            long bal = plugin.getEconomy().getBalance(target);
            // The level shown is derived from the raw XP total by XpUtils rather than read from
            // the player, and both paths render it through formatBalance.
            int lvl = XpUtils.levelForRawXp(bal);
            String msg = plugin.getConfig().getString("messages.balance-other", "&d%player%&7's soul balance: &d%balance%");
            msg = msg.replace("%player%", target.getName())
                     .replace("%balance%", formatBalance(bal, lvl));
            sender.sendMessage(plugin.prefixed(msg));
            return;
        }

        if (!requirePlayer(sender)) return;
        if (!sender.hasPermission("soulxp.balance")) {
            sender.sendMessage(plugin.prefixed(plugin.getConfig().getString("messages.no-permission")));
            return;
        }
        Player p = (Player) sender;
        long bal = plugin.getEconomy().getBalance(p);
        int lvl = XpUtils.levelForRawXp(bal);
        String msg = plugin.getConfig().getString("messages.balance", "&7Your soul balance: &d%balance%");
        msg = msg.replace("%balance%", formatBalance(bal, lvl));
        p.sendMessage(plugin.prefixed(msg));
    }

    // ============================================================
    // PAY
    // ============================================================

    private void cmdPay(CommandSender sender, String[] args) {
        if (!requirePlayer(sender)) return;
        if (!sender.hasPermission("soulxp.pay")) {
            sender.sendMessage(plugin.prefixed(plugin.getConfig().getString("messages.no-permission")));
            return;
        }

        if (args.length < 3) {
            sender.sendMessage(plugin.prefixed("&cUsage: /soul pay <player> <xp>"));
            return;
        }

        Player from = (Player) sender;
        Player to = Bukkit.getPlayerExact(args[1]);
        if (to == null) {
            sender.sendMessage(plugin.prefixed("&cPlayer not found or offline."));
            return;
        }
        // Self-payment is refused before the amount is even parsed.
        if (to.equals(from)) {
            sender.sendMessage(plugin.prefixed("&cYou cannot pay yourself."));
            return;
        }

        // parseLong has already messaged the sender on bad input and returned -1, so a
        // non-positive result just ends the command.
        long amount = parseLong(sender, args[2]);
        if (amount <= 0) return;

        // The cap is read from config on every call, so a reload applies at once; with the default
        // of 100,000,000, an amount of 100,000,001 is rejected before any balance check.
        long max = plugin.getConfig().getLong("currency.max-transfer-xp", 100_000_000L);
        if (amount > max) {
            sender.sendMessage(plugin.prefixed("&cMax transfer is &d" + XpUtils.formatXp(max) + " XP&c."));
            return;
        }

        // transfer performs the balance check and both balance changes in one call; false here
        // means the sender holds less than the amount.
        if (!plugin.getEconomy().transfer(from, to, amount)) {
            sender.sendMessage(plugin.prefixed(plugin.getConfig().getString("messages.not-enough-xp")));
            return;
        }

        String paid = plugin.getConfig().getString("messages.paid", "&7You sent &d%,d XP &7to &d%player%&7.");
        // "%,d" is replaced as literal text, not passed to String.format, so the template must
        // contain exactly that token for the amount to appear.
        paid = paid.replace("%,d", XpUtils.formatXp(amount)).replace("%player%", to.getName());
        from.sendMessage(plugin.prefixed(paid));

        String recv = plugin.getConfig().getString("messages.received", "&7You received &d%,d XP &7from &d%player%&7.");
        recv = recv.replace("%,d", XpUtils.formatXp(amount)).replace("%player%", from.getName());
        to.sendMessage(plugin.prefixed(recv));
    }

    // ============================================================
    // WITHDRAW
    // ============================================================

    private void cmdWithdraw(CommandSender sender, String[] args) {
        if (!requirePlayer(sender)) return;
        if (!sender.hasPermission("soulxp.withdraw")) {
            sender.sendMessage(plugin.prefixed(plugin.getConfig().getString("messages.no-permission")));
            return;
        }

        if (args.length < 2) {
            sender.sendMessage(plugin.prefixed("&cUsage: /soul withdraw <levels>"));
            return;
        }

        Player p = (Player) sender;
        int levels = parseInt(sender, args[1]);
        if (levels <= 0) return;

        // The limit is the player's vanilla level, not the stored raw XP; a player at level 30 may
        // withdraw 1 to 30 levels.
        int currentLevel = p.getLevel();
        if (levels > currentLevel) {
            sender.sendMessage(plugin.prefixed("&cYou only have &d" + currentLevel + "&c levels to withdraw."));
            return;
        }

        // Convert requested vanilla levels to raw XP
        long rawXpAmount = XpUtils.rawXpForLevelsFromLevel(currentLevel, levels);
        // A non-positive conversion result is treated as failure before anything is taken from the
        // balance.
        if (rawXpAmount <= 0) {
            sender.sendMessage(plugin.prefixed("&cCould not compute XP for that many levels."));
            return;
        }

        // Consume from balance
        if (!plugin.getEconomy().take(p, rawXpAmount)) {
            sender.sendMessage(plugin.prefixed(plugin.getConfig().getString("messages.not-enough-xp")));
            return;
        }

        // The shard is created only after take succeeds, so a failed debit never yields an item;
        // it carries the raw XP amount, not the level count.
        ItemStack shard = plugin.getItemManager().createShard(rawXpAmount);
        // A shard that doesn't fit in the inventory is dropped at the player's feet.
        p.getInventory().addItem(shard).values().forEach(left -> p.getWorld().dropItemNaturally(p.getLocation(), left));

        String msg = plugin.getConfig().getString("messages.withdrew", "&7You withdrew &d%levels% levels &7(&d%,d XP&7) into a Soul Shard.");
        msg = msg.replace("%levels%", String.valueOf(levels))
                 .replace("%,d", XpUtils.formatXp(rawXpAmount));
        p.sendMessage(plugin.prefixed(msg));
    }

    // ============================================================
    // TOP
    // ============================================================

    private void cmdTop(CommandSender sender, String[] args) {
        // The config default is used as given, while a typed value is clamped to 1–20: "50" gives
        // 20, "0" or "-3" gives 1, and "abc" keeps the default.
        int n = plugin.getConfig().getInt("leaderboard.size", 10);
        if (args.length >= 2) {
            try { n = Math.max(1, Math.min(20, Integer.parseInt(args[1]))); }
            catch (NumberFormatException ignored) {}
        }
        // Refreshed on every call, so the listing reflects current balances before the top n are
        // read.
        plugin.getLeaderboard().refresh();
        List<Map.Entry<String, Long>> top = plugin.getLeaderboard().getTop(n);

        // The header shows the requested n even when fewer rows come back.
        sender.sendMessage(plugin.colorize("&5&lSoul Leaderboard &8(Top " + n + ")"));
        if (top.isEmpty()) {
            sender.sendMessage(plugin.colorize("  &7No data yet."));
            return;
        }
        // Ranks are 1-based; each row shows the raw XP and the level XpUtils derives from it.
        for (int i = 0; i < top.size(); i++) {
            Map.Entry<String, Long> e = top.get(i);
            int lvl = XpUtils.levelForRawXp(e.getValue());
            sender.sendMessage(plugin.colorize(
                "  &7#" + (i + 1) + " &d" + e.getKey() + " &8— &d" + XpUtils.formatXp(e.getValue()) +
                " XP &7(Lv " + lvl + ")"));
        }
    }

    // ============================================================
    // ADMIN
    // ============================================================

    private void cmdAdmin(CommandSender sender, String[] args) {
        // cmdAdminShorthand checks this permission again, which is what guards the shorthand forms
        // that skip this method.
        if (!sender.hasPermission("soulxp.admin")) {
            sender.sendMessage(plugin.prefixed(plugin.getConfig().getString("messages.no-permission")));
            return;
        }
        if (args.length < 2) {
            sender.sendMessage(plugin.prefixed("&cUsage: /soul admin <give|take|set|reload> [player] [amount]"));
            return;
        }

        String adminSub = args[1].toLowerCase();
        // For "/soul admin give Steve 100", the array ["admin","give","Steve","100"] becomes
        // ["give","Steve","100"], the same layout "/soul give Steve 100" passes in directly.
        String[] shifted = Arrays.copyOfRange(args, 1, args.length);
        cmdAdminShorthand(sender, shifted, adminSub);
    }

    private void cmdAdminShorthand(CommandSender sender, String[] args, String action) {
        if (!sender.hasPermission("soulxp.admin")) {
            sender.sendMessage(plugin.prefixed(plugin.getConfig().getString("messages.no-permission")));
            return;
        }

        // reload needs no player or amount, so it is handled before the argument-count check.
        if (action.equals("reload")) {
            cmdReload(sender);
            return;
        }

        if (args.length < 3) {
            sender.sendMessage(plugin.prefixed("&cUsage: /soul " + action + " <player> <xp>"));
            return;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(plugin.prefixed("&cPlayer not found or offline."));
            return;
        }

        // Set alone takes zero, which clears a balance.
        long amount = action.equals("set") && args[2].matches("0+") ? 0 : parseLong(sender, args[2]);
        // Only set can reach here with 0; for give and take, parseLong rejects zero and returns
        // -1. For example, "set Steve 000" stores zero, while "give Steve 0" reports an invalid
        // number.
        if (amount < 0) return;

        switch (action) {
            case "give" -> {
                plugin.getEconomy().give(target, amount);
                sender.sendMessage(plugin.prefixed("&aGave &d" + XpUtils.formatXp(amount) + " XP &ato &d" + target.getName() + "&a."));
                target.sendMessage(plugin.prefixed("&aAn admin gave you &d" + XpUtils.formatXp(amount) + " XP&a."));
            }
            case "take" -> {
                // take refuses when the target holds less than the amount, leaving the balance
                // unchanged.
                if (!plugin.getEconomy().take(target, amount)) {
                    sender.sendMessage(plugin.prefixed("&cPlayer doesn't have enough XP."));
                    return;
                }
                sender.sendMessage(plugin.prefixed("&aTook &d" + XpUtils.formatXp(amount) + " XP &afrom &d" + target.getName() + "&a."));
                target.sendMessage(plugin.prefixed("&cAn admin took &d" + XpUtils.formatXp(amount) + " XP&c from you."));
            }
            case "set" -> {
                plugin.getEconomy().set(target, amount);
                sender.sendMessage(plugin.prefixed("&aSet &d" + target.getName() + "&a's XP to &d" + XpUtils.formatXp(amount) + "&a."));
                target.sendMessage(plugin.prefixed("&aAn admin set your XP to &d" + XpUtils.formatXp(amount) + "&a."));
            }
        }
    }

    private void cmdReload(CommandSender sender) {
        if (!sender.hasPermission("soulxp.admin")) {
            sender.sendMessage(plugin.prefixed(plugin.getConfig().getString("messages.no-permission")));
            return;
        }
        // Handlers fetch messages and limits from getConfig on each use, so reloaded values apply
        // from the next command.
        plugin.reloadConfig();
        sender.sendMessage(plugin.prefixed(plugin.getConfig().getString("messages.reload", "&aSoulXP reloaded.")));
    }

    // ============================================================
    // HELPERS
    // ============================================================

    private boolean requirePlayer(CommandSender sender) {
        // Callers return as soon as this is false; the message has already been sent.
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.prefixed(plugin.getConfig().getString("messages.player-only", "&cOnly players can use that command.")));
            return false;
        }
        return true;
    }

    /**
     * Returns -1 for text, values past the long range, zero and negatives alike: "abc", "0", "-5"
     * and "99999999999999999999" each give -1 after the invalid-number message.
     */
    private long parseLong(CommandSender sender, String s) {
        try {
            long v = Long.parseLong(s);
            if (v <= 0) throw new NumberFormatException();
            return v;
        } catch (NumberFormatException e) {
            sender.sendMessage(plugin.prefixed(plugin.getConfig().getString("messages.invalid-number", "&cEnter a valid positive number.")));
            return -1;
        }
    }

    /**
     * Same contract in int form, used for level counts; values beyond the int range also fail here
     * with -1.
     */
    private int parseInt(CommandSender sender, String s) {
        try {
            int v = Integer.parseInt(s);
            if (v <= 0) throw new NumberFormatException();
            return v;
        } catch (NumberFormatException e) {
            sender.sendMessage(plugin.prefixed(plugin.getConfig().getString("messages.invalid-number", "&cEnter a valid positive number.")));
            return -1;
        }
    }

    private String formatBalance(long xp, int level) {
        // Both placeholders are replaced literally, so a custom format without "%,d" or "%level%"
        // simply omits that value.
        String fmt = plugin.getConfig().getString("currency.balance-format", "&d%,d XP &7(Level %level%)");
        return fmt.replace("%,d", XpUtils.formatXp(xp))
                  .replace("%level%", String.valueOf(level));
    }

    // ============================================================
    // TAB COMPLETE
    // ============================================================

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                      @NotNull String alias, @NotNull String[] args) {
        // An empty list, never null, is returned when nothing fits, so Bukkit does not substitute
        // its default player-name suggestions.
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            List<String> subs = new ArrayList<>(Arrays.asList("help", "balance", "pay", "withdraw", "top"));
            if (sender.hasPermission("soulxp.admin")) {
                subs.addAll(Arrays.asList("admin", "give", "take", "set", "reload"));
            }
            // Prefix matching lowercases the typed text; the aliases "bal" and "wd" are accepted
            // by onCommand but never suggested.
            for (String s : subs) if (s.startsWith(args[0].toLowerCase())) completions.add(s);
        } else if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // Player names are suggested for the forms that take a player as the second argument;
            // "bal" is not listed, so that alias gets no name suggestions.
            if (sub.equals("balance") || sub.equals("pay") || sub.equals("give") || sub.equals("take") || sub.equals("set")) {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (p.getName().toLowerCase().startsWith(args[1].toLowerCase())) {
                        completions.add(p.getName());
                    }
                }
            }
            // The admin action list is added whole, without filtering by the typed prefix.
            if (sub.equals("admin")) {
                completions.addAll(Arrays.asList("give", "take", "set", "reload"));
            }
        } else if (args.length == 3) {
            String sub = args[0].toLowerCase();
            // Under "admin" the player name is the third argument, one position later than in the
            // shorthand forms.
            if (sub.equals("admin")) {
                String adminSub = args[1].toLowerCase();
                if (adminSub.equals("give") || adminSub.equals("take") || adminSub.equals("set")) {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        if (p.getName().toLowerCase().startsWith(args[2].toLowerCase())) {
                            completions.add(p.getName());
                        }
                    }
                }
            }
        }
        return completions;
    }
}
