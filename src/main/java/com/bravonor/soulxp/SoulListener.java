/*
 * Connects server events to the XP-based soul systems: deaths record a level that is cut one tick
 * after respawn, player kills move a share of the victim's raw XP to the killer, mob kills can add
 * a pure soul item to the drops, right-clicking a soul item turns it into XP, and configured
 * commands cost XP before they run. After a death penalty, bounty or absorb, each affected player
 * is re-evaluated by the hollow manager, then the power manager.
 */
package com.bravonor.soulxp;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

// Listens for death, respawn, join/quit, pure soul kill drops, etc.
public class SoulListener implements Listener {

    private final SoulXPPlugin plugin;
    /**
     * Level each player had at death, keyed by UUID; written at death and removed when the respawn
     * penalty runs, so each recorded death is penalized once.
     */
    private final Map<UUID, Integer> preDeathLevel = new HashMap<>();

    public SoulListener(SoulXPPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        plugin.getHollowManager().onPlayerJoin(player);
        plugin.getPowerManager().evaluate(player);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        plugin.getHollowManager().onPlayerQuit(e.getPlayer());
    }

    // --- Death penalty ---

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDeath(PlayerDeathEvent e) {
        // MONITOR with ignoreCancelled skips cancelled deaths and changes nothing about the death
        // itself; the penalty waits for respawn.
        if (!plugin.getConfig().getBoolean("death-penalty.enabled", true)) return;
        Player player = e.getEntity();
        // Store the level before death so we can apply the penalty on respawn
        int currentLevel = XpUtils.levelForRawXp(XpUtils.getRawXp(player));
        preDeathLevel.put(player.getUniqueId(), currentLevel);
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent e) {
        Player player = e.getPlayer();
        // Slight delay so server has fully processed respawn before we adjust XP
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The flag is read again when the task runs; with the penalty off, only the hollow
            // manager's floor is enforced.
            if (plugin.getConfig().getBoolean("death-penalty.enabled", true)) {
                applyDeathPenalty(player);
            } else {
                plugin.getHollowManager().enforceFloor(player);
            }
            plugin.getHollowManager().evaluate(player);
            plugin.getPowerManager().evaluate(player);
        }, 1L);
    }

    private void applyDeathPenalty(Player player) {
        int levelsLost = plugin.getConfig().getInt("death-penalty.levels-lost", 100);
        int floorLevel  = plugin.getConfig().getInt("death-penalty.floor-level", 20);

        // Falls back to the current level when no death was recorded.
        int oldLevel = preDeathLevel.getOrDefault(player.getUniqueId(),
                XpUtils.levelForRawXp(XpUtils.getRawXp(player)));
        preDeathLevel.remove(player.getUniqueId());

        // The new level is clamped to floor-level: with the defaults, level 150 drops to 50 and
        // level 90 drops to 20 rather than -10.
        int newLevel = Math.max(floorLevel, oldLevel - levelsLost);
        // Setting raw XP to the exact total for newLevel also clears any progress left within the
        // level.
        long newRawXp = XpUtils.totalXpForLevel(newLevel);
        XpUtils.setRawXp(player, newRawXp);

        // %levels_lost% gets the levels actually removed after clamping, not the configured
        // amount; with the defaults, level 90 shows 70.
        String msg = plugin.getConfig().getString("death-penalty.message",
                "&cYou lost %levels_lost% soul levels on death. Level: %old_level% → %new_level%.")
                .replace("%levels_lost%", String.valueOf(oldLevel - newLevel))
                .replace("%old_level%", String.valueOf(oldLevel))
                .replace("%new_level%", String.valueOf(newLevel));
        player.sendMessage(plugin.prefixed(msg));
    }

    // --- PvP Soul Bounty ---

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDeath(EntityDeathEvent e) {
        LivingEntity entity = e.getEntity();
        Player killer = e.getEntity().getKiller();

        // A player killed by a player is a bounty and stops here; a mob killed by a player may
        // drop a pure soul; deaths without a player killer are ignored.
        if (entity instanceof Player victim && killer != null) {
            handlePvpAbsorb(victim, killer);
            return;
        }

        // Pure Soul mob drops — only if killer is a player
        if (!(entity instanceof Player) && killer != null) {
            handleMobDrop(e, killer);
        }
    }

    private void handlePvpAbsorb(Player victim, Player killer) {
        double absorbPct = plugin.getConfig().getDouble("combat.soul-absorb-percent", 20.0);
        long victimXp = XpUtils.getRawXp(victim);
        // The share is truncated toward zero: 1,000 XP at 20% gives 200, and 4 XP at 20% gives 0,
        // which returns early.
        long absorbed = (long)(victimXp * absorbPct / 100.0);

        if (absorbed <= 0) return;

        // With removal off, the killer's XP is created rather than moved and the victim keeps
        // theirs.
        boolean removeFromVictim = plugin.getConfig().getBoolean("combat.remove-absorbed-xp-from-victim", true);
        if (removeFromVictim) {
            XpUtils.takeRawXp(victim, absorbed);
            plugin.getHollowManager().evaluate(victim);
            plugin.getPowerManager().evaluate(victim);
        }

        XpUtils.giveRawXp(killer, absorbed);
        plugin.getHollowManager().evaluate(killer);
        plugin.getPowerManager().evaluate(killer);

        String msg = plugin.getConfig().getString("messages.bounty",
                "&dYou absorbed %,d XP from %victim%'s soul.");
        // The template uses the literal token %,d, replaced as text with the comma-grouped amount
        // rather than passed to String.format.
        msg = msg
                .replace("%,d", XpUtils.formatXp(absorbed))
                .replace("%victim%", victim.getName());
        killer.sendMessage(plugin.prefixed(msg));
    }

    private void handleMobDrop(EntityDeathEvent e, Player killer) {
        if (!plugin.getConfig().getBoolean("combat.pure-soul.enabled", true)) return;

        // Config keys are matched against the upper-case entity type name, such as ZOMBIE.
        String mobType = e.getEntity().getType().name().toUpperCase(Locale.ROOT);
        ConfigurationSection mobsSection = plugin.getConfig().getConfigurationSection("combat.pure-soul.mobs");
        if (mobsSection == null) return;
        if (!mobsSection.contains(mobType)) return;

        double multiplier = mobsSection.getDouble(mobType, 1.0);
        long baseXp = plugin.getConfig().getLong("combat.pure-soul.item-xp-value", 100L);
        // The mob's value multiplies the base item value and truncates: base 100 with multiplier
        // 1.5 stores 150 XP in the item.
        long xp = (long)(baseXp * multiplier);

        ItemStack pureSoul = plugin.getItemManager().createPureSoul(xp);
        e.getDrops().add(pureSoul);
    }

    // --- Soul Shard right-click absorb ---

    // A click in the air arrives cancelled, so only a denied item use is skipped.
    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        if (e.useItemInHand() == Event.Result.DENY) return;
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Player player = e.getPlayer();
        ItemStack item = e.getItem();
        if (item == null) return;

        ItemManager im = plugin.getItemManager();
        String type = im.getSoulType(item);
        if (type == null) return;

        // Once the item is recognized as a soul item, the event is cancelled so its normal use
        // does not also happen.
        e.setCancelled(true);

        switch (type) {
            case ItemManager.TYPE_SHARD -> absorbShard(player, item, im, e.getHand());
            case ItemManager.TYPE_PURE  -> absorbShard(player, item, im, e.getHand()); // pure soul behaves same as plain XP item on absorb
            default -> {}
        }
    }

    private void absorbShard(Player player, ItemStack item, ItemManager im, EquipmentSlot hand) {
        long xp = im.getSoulXp(item);
        // An item with no stored XP stays in the hand and produces no message.
        if (xp <= 0) return;

        XpUtils.giveRawXp(player, xp);
        plugin.getHollowManager().evaluate(player);
        plugin.getPowerManager().evaluate(player);

        // Consume one item
        if (item.getAmount() > 1) {
            // Stacks shrink by one; the last item is cleared from the slot of the hand that
            // clicked.
            item.setAmount(item.getAmount() - 1);
        } else if (hand == EquipmentSlot.OFF_HAND) {
            // Remove from off hand
            player.getInventory().setItemInOffHand(null);
        } else {
            // Remove from held slot
            PlayerInventory inv = player.getInventory();
            inv.setItem(inv.getHeldItemSlot(), null);
        }

        String msg = plugin.getConfig().getString("messages.absorbed",
                "&7You absorbed &d%,d XP&7.");
        msg = msg.replace("%,d", XpUtils.formatXp(xp));
        player.sendMessage(plugin.prefixed(msg));
        player.playSound(player.getLocation(),
                Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
    }

    // --- Soul Toll ---

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCommandPreprocess(PlayerCommandPreprocessEvent e) {
        // Runs at HIGHEST and skips cancelled commands, so commands already blocked by other
        // listeners are not charged.
        if (!plugin.getConfig().getBoolean("tolls.enabled", true)) return;
        Player player = e.getPlayer();

        if (player.hasPermission(plugin.getConfig().getString("tolls.exempt-permission",
                "soulxp.toll.exempt"))) return;

        String raw = e.getMessage();
        if (!raw.startsWith("/")) return;
        // The base command is the first word without the slash, lower-cased: "/Home bed" gives
        // "home".
        String baseCmd = raw.substring(1).split(" ")[0].toLowerCase(Locale.ROOT);

        List<Map<?, ?>> tolls = plugin.getConfig().getMapList("tolls.commands");
        for (Map<?, ?> entry : tolls) {
            String configCmd = String.valueOf(entry.get("command")).toLowerCase(Locale.ROOT);
            if (!baseCmd.equals(configCmd)) continue;

            Object costObj = entry.get("cost-xp");
            long cost = 0;
            // cost-xp must be a number above zero, otherwise the entry is skipped and later
            // entries for the same command are still tried.
            if (costObj instanceof Number n) cost = n.longValue();
            if (cost <= 0) continue;

            // A player who cannot afford it has the command cancelled; one who can pays before the
            // command runs.
            if (!plugin.getEconomy().has(player, cost)) {
                e.setCancelled(true);
                String msg = plugin.getConfig().getString("messages.toll-denied",
                        "&cYou need %,d XP to use /%command%.");
                msg = msg.replace("%,d", XpUtils.formatXp(cost)).replace("%command%", configCmd);
                player.sendMessage(plugin.prefixed(msg));
            } else {
                plugin.getEconomy().take(player, cost);
                String msg = plugin.getConfig().getString("messages.toll-paid",
                        "&7Soul Toll paid: &d%,d XP&7.");
                msg = msg.replace("%,d", XpUtils.formatXp(cost));
                player.sendMessage(plugin.prefixed(msg));
            }
            // Only the first matching entry with a positive cost charges, so one command is never
            // tolled twice.
            break;
        }
    }
}
