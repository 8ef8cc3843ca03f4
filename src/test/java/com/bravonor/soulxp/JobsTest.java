/*
 * Drives each player and admin feature end to end. Before every test a new TestServer starts in an
 * empty folder with the Vault and PlaceholderAPI hooks present. Each test feeds it console lines
 * such as join, level, wait, as, papi and use, then checks the printed output or reads player
 * state directly. XP figures follow the level curve: a joining player holds 550 XP (level 20),
 * level 25 is 910 and level 30 is 1395. Tests that change config.yml edit the file on disk and
 * then reload.
 */
package com.bravonor.soulxp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import net.kyori.adventure.text.format.NamedTextColor;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job in JOBS.md, run through the stand-in server as players and admins would. */
class JobsTest {

    /**
     * JUnit gives each test a new empty folder, so config.yml is written fresh on every start and
     * no state carries over.
     */
    @TempDir
    File folder;
    TestServer s;

    @BeforeEach
    void start() throws Exception {
        // True starts with both hooks present; RulesTest shows the hookless start.
        s = new TestServer(folder, true);
    }

    @Test
    void enableWritesConfigRegistersHooksAndDisableCancelsTasks() {
        assertTrue(new File(folder, "plugins/SoulXP/config.yml").isFile());
        // The default rate is 1 XP per dollar, echoed in the enable line.
        assertTrue(s.out.contains("[SoulXP] SoulXP enabled. Economy: XP (1.0 XP/$)"));
        assertNotNull(s.standIn.getServer().getServicesManager().load(Economy.class));
        // A joining player is lifted to 550 raw XP, the total for level 20.
        assertTrue(s.run("join Alice", "papi Alice %soul_raw_xp%").endsWith("\n550"));
        // After stop the plugin is disabled, so two minutes bring no drain and level 30 keeps its
        // 1395 total; while running, a level-30 player loses 200 after 60 seconds.
        s.run("level Alice 30", "stop", "wait 120");
        assertEquals(1395, s.xp("Alice"));
    }

    @Test
    void helpShowsAdminLinesOnlyToAdmins() {
        // Root joins as an operator, which is what grants admin lines and commands throughout
        // these tests.
        s.run("join Alice", "join Root op");
        assertFalse(s.run("as Alice /soul help").contains("/soul admin"));
        // A bare /soul shows the same help as /soul help.
        assertTrue(s.run("as Root /soul").contains("[Root] /soul admin give <player> <xp>"));
    }

    @Test
    void balanceOwnAndOthers() {
        s.run("join Alice", "join Bob", "level Bob 30");
        assertTrue(s.run("as Alice /soul balance").contains("Your soul balance: 550 XP (Level 20)"));
        // The console may look up others, and totals get thousands separators.
        assertTrue(s.run("/soul bal Bob").contains("[Console] SoulXP » Bob's soul balance: 1,395 XP (Level 30)"));
        // A plain player lacks the permission to view someone else's balance.
        assertTrue(s.run("as Alice /soul balance Bob").contains("You do not have permission"));
        assertTrue(s.run("/soul balance Zed").contains("Player not found or offline."));
        // Without a name the console has no balance of its own to show.
        assertTrue(s.run("/soul balance").contains("Only players can use that command."));
    }

    @Test
    void payMovesRawXpAndTellsBoth() {
        s.run("join Alice", "join Bob");
        // Both sender and receiver see a line from the one command; the amount is raw XP, so
        // 550−100 and 550+100.
        String out = s.run("as Alice /soul pay Bob 100");
        assertTrue(out.contains("[Alice] SoulXP » You sent 100 XP to Bob."));
        assertTrue(out.contains("[Bob] SoulXP » You received 100 XP from Alice."));
        assertEquals(450, s.xp("Alice"));
        assertEquals(650, s.xp("Bob"));
    }

    @Test
    void withdrawGivesATaggedSoulShard() {
        s.run("join Alice", "level Alice 30");
        // Level 30 is 1395 XP and level 25 is 910, so five levels come to 485 XP, the value
        // stamped on the shard.
        assertTrue(s.run("as Alice /soul wd 5").contains("You withdrew 5 levels (485 XP) into a Soul Shard."));
        assertEquals(25, s.player("Alice").getLevel());
        ItemStack shard = s.player("Alice").getInventory().getItem(0);
        assertEquals(Material.NETHER_STAR, shard.getType());
        String item = shard.toString();
        // The shard is checked through its printed form: name, lore, a hidden enchantment, and the
        // plugin's tagged data for type, XP and a uuid.
        for (String part : new String[] {"name=\"Soul Shard (485 XP)\"", "lore=[A fragment", "DURABILITY=1",
                "HIDE_ENCHANTS", "soulxp:soul_type=shard", "soulxp:soul_xp=485", "soulxp:soul_uuid="}) {
            assertTrue(item.contains(part), part);
        }
        // Only 25 levels remain after the first withdrawal, so 26 is refused.
        assertTrue(s.run("as Alice /soul withdraw 26").contains("You only have 25 levels to withdraw."));
        // Slot 0 holds the shard; filling slots 1 to 35 leaves no room in the 36 main slots.
        for (int slot = 1; slot < 36; slot++) s.player("Alice").getInventory().setItem(slot, new ItemStack(Material.NETHER_STAR));
        // With no room the shard is dropped at the player instead; level 25 to 24 is 910−828 = 82
        // XP.
        assertTrue(s.run("as Alice /soul wd 1").contains("* dropped NETHER_STAR x1 name=\"Soul Shard (82 XP)\""));
        assertTrue(s.run("as Alice /soul withdraw").contains("Usage: /soul withdraw <levels>"));
    }

    @Test
    void topListsAndRefreshTaskFillsTheBoard() {
        s.run("join Alice", "join Bob", "level Bob 30");
        // Before the refresh task has run the board is empty and each slot reads as a dash.
        assertTrue(s.run("papi Alice %soul_top_1% %soul_top_2%").endsWith("\n— —"));
        // One second later the task has run and Bob, the richest, is first.
        assertTrue(s.run("wait 1", "papi Alice %soul_top_1%").endsWith("Bob (1,395 XP)"));
        // A count of 0 is raised to 1, so only the first row shows.
        String top = s.run("/soul top 0");
        assertTrue(top.contains("Soul Leaderboard (Top 1)") && top.contains("#1 Bob — 1,395 XP (Lv 30)"));
        assertFalse(top.contains("#2"));
        // A count that is not a number falls back to 10.
        assertTrue(s.run("/soul top x").contains("(Top 10)"));
    }

    @Test
    void adminGiveTakeSetInBothForms() {
        s.run("join Alice", "join Bob");
        // The admin form tells the target; 550+50 gives 600, and the short /soul take form then
        // removes 100 to leave 500.
        assertTrue(s.run("/soul admin give Alice 50").contains("[Alice] SoulXP » An admin gave you 50 XP."));
        s.run("/soul take Alice 100");
        assertEquals(500, s.xp("Alice"));
        assertTrue(s.run("/soul set Alice 119").contains("Set Alice's XP to 119."));
        assertEquals(119, s.xp("Alice"));
        // Taking more than the 119 held is refused rather than clamped to zero.
        assertTrue(s.run("/soul admin take Alice 120").contains("Player doesn't have enough XP."));
        // Bob, not an operator, cannot use the short admin forms either.
        assertTrue(s.run("as Bob /soul give Bob 5").contains("You do not have permission"));
        assertTrue(s.run("/soul give Zed 5").contains("Player not found or offline."));
        // A missing amount gives usage and leaves XP at 119.
        assertTrue(s.run("/soul set Alice").contains("Usage: /soul set <player> <xp>"));
        assertEquals(119, s.xp("Alice"));
    }

    @Test
    void reloadReadsConfigFromDisk() throws Exception {
        Path config = folder.toPath().resolve("plugins/SoulXP/config.yml");
        // Editing the prefix on disk shows that reload rereads the file.
        Files.writeString(config, Files.readString(config).replace("&5&lSoulXP &8» &r", "[Souls] "));
        assertTrue(s.run("/soul admin reload").contains("[Console] [Souls] SoulXP reloaded."));
        // Messages sent after the reload keep the new prefix too.
        assertTrue(s.run("/soul bal Zed").contains("[Console] [Souls] Player not found"));
    }

    @Test
    void tabCompletesByPermission() {
        s.run("join Alice", "join Root op");
        // A plain player is offered only the five player sub-commands, in this order.
        assertTrue(s.run("tab Alice /soul ").endsWith("\nCompletions: [help, balance, pay, withdraw, top]"));
        // Operators also get admin and its four actions at the top level.
        assertTrue(s.run("tab Root /soul ").contains("top, admin, give, take, set, reload]"));
        assertTrue(s.run("tab Root /soul admin ").contains("[give, take, set, reload]"));
        // Player names are filtered by the typed prefix.
        assertTrue(s.run("tab Root /soul admin take A").contains("[Alice]"));
        // Matching ignores case: r completes to Root.
        assertTrue(s.run("tab Alice /soul pay r").contains("[Root]"));
    }

    @Test
    void rightClickAbsorbsOneSoulItem() {
        // Two withdrawals from level 30: 30→25 puts a 485 XP shard in slot 0 and 25→20 a 360 XP
        // shard (910−550) in slot 1, leaving Alice at 550.
        s.run("join Alice", "level Alice 30", "as Alice /soul withdraw 5", "as Alice /soul withdraw 5");
        // 550+485 = 1035, and the used item is gone.
        assertTrue(s.run("use Alice 0").contains("You absorbed 485 XP."));
        assertNull(s.player("Alice").getInventory().getItem(0));
        // Moves the second shard into the off hand.
        s.run("offhand Alice 1");
        // Absorbing cancels the item's normal use; 1035+360 brings Alice back to 1395.
        assertTrue(s.run("use Alice offhand").contains("normal use cancelled"));
        assertNull(s.player("Alice").getInventory().getItemInOffHand());
        assertEquals(1395, s.xp("Alice"));
        // Killing a zombie leaves a soul item in slot 0, worth 100 XP as the last use shows.
        s.run("kill Alice ZOMBIE");
        // A stack of three loses just one per use, giving 1395+100 = 1495.
        s.player("Alice").getInventory().getItem(0).setAmount(3);
        s.run("use Alice 0");
        assertEquals(2, s.player("Alice").getInventory().getItem(0).getAmount());
        // An untagged nether star is not a soul item, so its normal use goes ahead and XP stays
        // 1495.
        s.player("Alice").getInventory().setItem(1, new ItemStack(Material.NETHER_STAR));
        assertTrue(s.run("use Alice 1").endsWith(": normal use"));
        assertEquals(1495, s.xp("Alice"));
        // The air form of the use absorbs as well.
        assertTrue(s.run("use Alice 0 air").contains("You absorbed 100 XP."));
    }

    @Test
    void deathPenaltyOnRespawn() throws Exception {
        s.run("join Alice", "level Alice 150");
        // Level 150 loses 100 levels and comes back at 50; the 0.05 s wait lets the respawn
        // handling run.
        assertTrue(s.run("die Alice", "wait 0.05").contains("You lost 100 soul levels on death. Level: 150 → 50."));
        assertEquals(50, s.player("Alice").getLevel());
        Path config = folder.toPath().resolve("plugins/SoulXP/config.yml");
        // With the penalty turned off on disk and reloaded, the same death ends at level 20
        // instead.
        Files.writeString(config, Files.readString(config).replace("death-penalty:\n  enabled: true", "death-penalty:\n  enabled: false"));
        s.run("/soul reload", "level Alice 150", "die Alice", "wait 0.05");
        assertEquals(20, s.player("Alice").getLevel());
    }

    @Test
    void pvpKillerAbsorbsPartOfTheVictimsSoul() {
        s.run("join Alice", "join Bob", "level Bob 30");
        // The killer takes a fifth of Bob's 1395 XP, 279, ending at 550+279 = 829.
        assertTrue(s.run("die Bob Alice").contains("[Alice] SoulXP » You absorbed 279 XP from Bob's soul."));
        assertEquals(829, s.xp("Alice"));
    }

    @Test
    void listedMobsDropAPureSoul() {
        s.run("join Alice");
        // A creeper is a listed mob: it drops a 150 XP Pure Soul that lands in slot 0 tagged as
        // type pure.
        assertTrue(s.run("kill Alice CREEPER").contains("name=\"Pure Soul (150 XP)\""));
        assertTrue(s.player("Alice").getInventory().getItem(0).toString().contains("soulxp:soul_type=pure"));
        // A pig is not listed and drops nothing.
        assertTrue(s.run("kill Alice PIG").contains("drops: []"));
    }

    @Test
    void tollChargesListedCommands() {
        // Alice gets the exemption permission so she can be compared with Bob.
        s.run("join Alice", "join Bob", "perm Alice soulxp.toll.exempt true");
        // The name matches regardless of case; after the 50 XP toll the command still goes on, and
        // the server, having no /home, reports it unknown.
        String paid = s.run("as Bob /Home base");
        assertTrue(paid.contains("Soul Toll paid: 50 XP.") && paid.contains("Unknown command"));
        assertEquals(500, s.xp("Bob"));
        // At 40 XP Bob cannot pay the 50 XP toll, so the command is stopped before the server sees
        // it.
        String denied = s.run("/soul set Bob 40", "as Bob /home");
        assertTrue(denied.contains("You need 50 XP to use /home."));
        assertFalse(denied.contains("Unknown command"));
        // The exempt player keeps all 550 XP after /spawn.
        s.run("as Alice /spawn");
        assertEquals(550, s.xp("Alice"));
    }

    @Test
    void joinRaisesToTheFloorAndQuitForgetsHollow() {
        // Alice drops to zero XP, then quits; on rejoin she is raised back to 550 with no recovery
        // message, so quitting dropped her Hollow state.
        s.run("join Alice", "/soul take Alice 550", "quit Alice");
        assertFalse(s.run("join Alice").contains("recovered"));
        assertEquals(550, s.xp("Alice"));
    }

    @Test
    void hollowAtZeroXpAndRecovery() {
        s.run("join Alice");
        String enter = s.run("/soul take Alice 550");
        // Zero XP makes the player Hollow: a dark gray name and Slowness at amplifier 2.
        assertTrue(enter.contains("[Alice] Your soul has gone Hollow."));
        Player alice = s.player("Alice");
        assertEquals(NamedTextColor.DARK_GRAY, alice.displayName().color());
        assertEquals(2, alice.getPotionEffect(PotionEffectType.SLOW).getAmplifier());
        // The Hollow effects repeat over time: smoke appears and Mining Fatigue is refreshed to
        // more than 40 ticks.
        String later = s.run("wait 20");
        assertTrue(later.contains("* particle SMOKE_NORMAL x8"));
        assertTrue(alice.getPotionEffect(PotionEffectType.SLOW_DIGGING).getDuration() > 40);
        // Any XP above zero ends Hollow: the name color is cleared and the debuffs removed.
        assertTrue(s.run("/soul give Alice 5").contains("Your soul has recovered."));
        assertNull(alice.displayName().color());
        assertFalse(alice.hasPotionEffect(PotionEffectType.WEAKNESS));
    }

    @Test
    void debuffsBelowTheLevel() {
        // Level 19 is below 20, so Slowness at amplifier 0 appears within two seconds.
        s.run("join Alice", "level Alice 19", "wait 2");
        assertEquals(0, s.player("Alice").getPotionEffect(PotionEffectType.SLOW).getAmplifier());
        // At level 20 the debuff is gone by the next refresh within eight seconds.
        s.run("level Alice 20", "wait 8");
        assertFalse(s.player("Alice").hasPotionEffect(PotionEffectType.SLOW));
        // A Slowness the plugin did not give is left in place.
        s.run("effect Alice SLOW 1 60", "wait 8");
        assertEquals(1, s.player("Alice").getPotionEffect(PotionEffectType.SLOW).getAmplifier());
    }

    @Test
    void drainTakesXpEveryIntervalDownToTheFloor() {
        // Bob holds the drain exemption; Carl at level 21 has 612 XP, just above the 550 floor.
        s.run("join Alice", "join Bob", "join Carl", "level Alice 30", "level Bob 30", "level Carl 21",
                "perm Bob soulxp.drain.exempt true", "wait 59.9");
        // Just before 60 seconds nothing has been drained.
        assertEquals(1395, s.xp("Alice"));
        s.run("wait 0.1");
        // At 60 seconds Alice loses 200; Carl's 612−200 would fall under the floor, so he stops at
        // 550.
        assertEquals(1195, s.xp("Alice"));
        assertEquals(1395, s.xp("Bob"));
        assertEquals(550, s.xp("Carl"));
    }

    @Test
    void powerBuffsAboveTheThresholds() {
        // Level 61 gives Speed but not yet Health Boost.
        s.run("join Alice", "level Alice 61", "wait 1");
        Player alice = s.player("Alice");
        assertTrue(alice.hasPotionEffect(PotionEffectType.SPEED));
        assertFalse(alice.hasPotionEffect(PotionEffectType.HEALTH_BOOST));
        s.run("level Alice 201", "wait 8");
        // Level 201 gives Strength at amplifier 1 and raises max health from 20 to 28.
        assertEquals(1, alice.getPotionEffect(PotionEffectType.INCREASE_DAMAGE).getAmplifier());
        assertEquals(28.0, alice.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        // Filling the raised health first shows that falling below the thresholds brings health
        // back to 20.
        alice.setHealth(28);
        s.run("level Alice 60", "wait 8");
        assertFalse(alice.hasPotionEffect(PotionEffectType.SPEED));
        assertEquals(20.0, alice.getHealth());
        // An outside Speed is kept, as with Slowness.
        s.run("effect Alice SPEED 1 60", "wait 8");
        assertTrue(alice.hasPotionEffect(PotionEffectType.SPEED));
    }

    @Test
    void placeholders() {
        s.run("join Alice", "level Alice 30", "wait 1");
        // The second output line carries the filled text.
        String line = s.run("papi Alice %soul_is_hollow% %soul_raw_xp% %soul_formatted_level% | %soul_balance% | "
                + "%soul_next_drain% %soul_next_drain_seconds% %soul_top_1% %soul_other% %soul_top_x%.").lines().skip(1).findFirst().get();
        // %soul_other% stays as written, %soul_top_x% becomes empty and leaves only the dot, and
        // next_drain reads as seconds or 1m 00s depending on timing.
        assertTrue(line.matches("false 1395 Lv 30 \\| 1,395 XP \\(Lv 30\\) \\| (\\d+s|1m 00s) \\d+ Alice \\(1,395 XP\\) %soul_other% \\."), line);
    }

    @Test
    void vaultEconomyInDollars() throws Exception {
        // Bob quits so he can be read as offline.
        s.run("join Alice", "join Bob", "quit Bob");
        // At 1 XP per dollar, withdrawing 2.5 leaves 547, so the half costs a whole XP point;
        // depositing 3 restores 550.
        assertTrue(s.run("vault withdraw Alice 2.5").contains("withdraw: SUCCESS amount=2.5 balance=547.0"));
        assertTrue(s.run("vault deposit Alice 3").contains("balance=550.0"));
        assertTrue(s.run("vault has Alice 550").contains("has: true"));
        assertTrue(s.run("vault withdraw Alice 551").contains("FAILURE"));
        // An offline player reads 0, and a deposit to him fails with amount 0.
        assertTrue(s.run("vault balance Bob").contains("balance: 0.0"));
        assertTrue(s.run("vault deposit Bob 5").contains("FAILURE amount=0.0 balance=0.0 error=Player is offline."));
    }
}
