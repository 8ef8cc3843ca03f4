/*
 * Checks the rules beneath the job tests: the level curve where its step formula changes, an exact
 * round trip of every total from 0 to 100,000, each refusal of /soul pay, the Strength and Health
 * Boost tiers and their caps, the drain from below the floor, and a start with neither hook.
 */
package com.bravonor.soulxp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules, branches and error paths the jobs rest on. */
class RulesTest {

    @TempDir
    File folder;

    @Test
    void levelTotalsAtTheBandEdges() {
        // Rows straddle 16→17 and 31→32, where the step formula changes, and 39–41; for example 30
        // is 1395 and 31 is 1507, so the step from 30 is 112.
        long[][] levelAndTotal = {{15, 315}, {16, 352}, {17, 394}, {30, 1395}, {31, 1507}, {32, 1628},
                {39, 2727}, {40, 2920}, {41, 3113}};
        for (long[] row : levelAndTotal) {
            int level = (int) row[0];
            assertEquals(row[1], XpUtils.totalXpForLevel(level), "level " + level);
            assertEquals(XpUtils.totalXpForLevel(level + 1) - row[1], XpUtils.xpToNextLevel(level), "step " + level);
            assertEquals(level, XpUtils.levelForRawXp(row[1]));
            // One XP short of a level's total reads as the level below.
            assertEquals(level - 1, XpUtils.levelForRawXp(row[1] - 1));
        }
    }

    @Test
    void everyTotalReadsBackAsStored() throws Exception {
        // A hookless server is enough, and the player never joins.
        Player p = new TestServer(folder, false).player("Alice");
        // Every total must read back exactly, so storing may neither lose nor add a point.
        for (long total = 0; total <= 100_000; total++) {
            XpUtils.setRawXp(p, total);
            assertEquals(total, XpUtils.getRawXp(p));
        }
    }

    @Test
    void payRefusals() throws Exception {
        TestServer s = new TestServer(folder, true);
        s.run("join Alice", "join Bob");
        assertTrue(s.run("as Alice /soul pay Bob").contains("Usage: /soul pay <player> <xp>"));
        assertTrue(s.run("as Alice /soul pay Zed 5").contains("Player not found or offline."));
        assertTrue(s.run("as Alice /soul pay Alice 5").contains("You cannot pay yourself."));
        assertTrue(s.run("as Alice /soul pay Bob 0").contains("Enter a valid positive number."));
        assertTrue(s.run("as Alice /soul pay Bob x").contains("Enter a valid positive number."));
        // Alice holds only 550, yet the cap message wins, so the 100,000,000 cap is checked before
        // the balance.
        assertTrue(s.run("as Alice /soul pay Bob 100000001").contains("Max transfer is 100,000,000 XP."));
        assertTrue(s.run("as Alice /soul pay Bob 551").contains("You do not have enough XP."));
        assertTrue(s.run("/soul pay Bob 5").contains("Only players can use that command."));
        assertTrue(s.run("as Alice /soul fly").contains("Unknown sub-command. Use /soul help."));
        // Denying the permission overrides the default that let Alice pay.
        s.run("perm Alice soulxp.pay false");
        assertTrue(s.run("as Alice /soul pay Bob 5").contains("You do not have permission to do that."));
        // None of the refusals moved any XP.
        assertEquals(550, s.xp("Alice"));
        assertEquals(550, s.xp("Bob"));
    }

    @Test
    void eliteTiersAndTheirCaps() throws Exception {
        TestServer s = new TestServer(folder, true);
        s.run("join Alice");
        Player alice = s.player("Alice");
        // Each row is level, Strength amplifier and Health Boost amplifier, with -1 for none;
        // Strength stops at 2 from 251 and Health Boost reaches 4 by 1000.
        int[][] levelStrengthHealth = {{150, 0, -1}, {151, 0, 0}, {200, 0, 0}, {201, 1, 1}, {251, 2, 2},
                {301, 2, 3}, {1000, 2, 4}};
        for (int[] row : levelStrengthHealth) {
            s.run("level Alice " + row[0], "wait 8");
            assertEquals(row[1], alice.getPotionEffect(PotionEffectType.INCREASE_DAMAGE).getAmplifier(), "level " + row[0]);
            if (row[2] < 0) assertFalse(alice.hasPotionEffect(PotionEffectType.HEALTH_BOOST));
            else assertEquals(row[2], alice.getPotionEffect(PotionEffectType.HEALTH_BOOST).getAmplifier(), "level " + row[0]);
        }
    }

    @Test
    void drainNeverRaisesXp() throws Exception {
        TestServer s = new TestServer(folder, true);
        // Level 10 is 160 XP, below the 550 floor; a drain must not lift it to the floor.
        s.run("join Alice", "level Alice 10", "wait 60");
        assertEquals(160, s.xp("Alice"));
    }

    @Test
    void startWithoutVaultOrPlaceholderApiRegistersNeitherHook() throws Exception {
        // False means neither Vault nor PlaceholderAPI is present.
        TestServer s = new TestServer(folder, false);
        assertNull(s.standIn.getServer().getServicesManager().load(Economy.class));
        assertFalse(s.out.contains("[SoulXP] Hooked into PlaceholderAPI."));
        assertTrue(s.out.contains("[SoulXP] SoulXP enabled. Economy: XP (1.0 XP/$)"));
    }
}
