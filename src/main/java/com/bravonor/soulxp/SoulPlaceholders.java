/*
 * Answers PlaceholderAPI requests under the soul identifier, reading raw XP, level and hollow
 * state live from the player through XpUtils and the hollow manager, the drain countdown from the
 * hollow manager, and ranked names from the leaderboard.
 */
package com.bravonor.soulxp;

import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// PlaceholderAPI hook. Registers %soul_...% placeholders.
public class SoulPlaceholders extends PlaceholderExpansion {

    private final SoulXPPlugin plugin;

    public SoulPlaceholders(SoulXPPlugin plugin) {
        this.plugin = plugin;
    }

    @Override @NotNull public String getIdentifier() { return "soul"; }
    @Override @NotNull public String getAuthor()     { return "ExampleAuthor"; }
    @Override @NotNull public String getVersion()    { return plugin.getDescription().getVersion(); }
    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override public boolean persist()               { return true; }

    @Override
    @Nullable
    public String onRequest(OfflinePlayer offlinePlayer, @NotNull String params) {
        // Offline or unknown players get a fixed default per placeholder instead of XP read from a
        // live player.
        Player player = offlinePlayer != null ? offlinePlayer.getPlayer() : null;

        if (params.equals("is_hollow")) {
            if (player == null) return "false";
            return plugin.getHollowManager().isHollow(player) ? "true" : "false";
        }

        if (params.equals("raw_xp")) {
            if (player == null) return "0";
            return String.valueOf(XpUtils.getRawXp(player));
        }

        if (params.equals("formatted_level")) {
            if (player == null) return "Lv 0";
            return "Lv " + XpUtils.levelForRawXp(XpUtils.getRawXp(player));
        }

        if (params.equals("balance")) {
            if (player == null) return "0 XP";
            long xp = XpUtils.getRawXp(player);
            int lvl = XpUtils.levelForRawXp(xp);
            return XpUtils.formatXp(xp) + " XP (Lv " + lvl + ")";
        }

        if (params.equals("next_drain")) {
            long secs = plugin.getHollowManager().getNextDrainSeconds();
            if (secs < 0) return "disabled";
            // Below a minute the time shows as seconds only, e.g. 45s; 125 seconds shows as 2m 05s
            // with seconds zero-padded.
            if (secs < 60) return secs + "s";
            long mins = secs / 60;
            long remSecs = secs % 60;
            return mins + "m " + String.format("%02d", remSecs) + "s";
        }

        if (params.equals("next_drain_seconds")) {
            return String.valueOf(plugin.getHollowManager().getNextDrainSeconds());
        }

        // %soul_top_N% — N is the leaderboard position
        if (params.startsWith("top_")) {
            try {
                // %soul_top_3% parses 3 as the position; an unfilled position shows a dash and a
                // non-numeric suffix shows empty text.
                int pos = Integer.parseInt(params.substring(4));
                Map.Entry<String, Long> entry = plugin.getLeaderboard().getEntry(pos);
                if (entry == null) return "—";
                return entry.getKey() + " (" + XpUtils.formatXp(entry.getValue()) + " XP)";
            } catch (NumberFormatException ignored) {
                return "";
            }
        }

        // Unknown params return null, which PlaceholderAPI treats as an unhandled placeholder.
        return null;
    }
}
