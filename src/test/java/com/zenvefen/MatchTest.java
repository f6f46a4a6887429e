/*
 * Drives whole duels through commands and menu clicks, then checks player state after set tick
 * counts. Before each test, setUpArena makes a NoDebuff gamemode, the Castle arena and a practice
 * spawn through alice. The duel helper sends bob's challenge and carol's accept, and fight adds
 * PREPARED plus COUNTDOWN ticks so the fight has begun. settings opens the NoDebuff settings menu,
 * which m2, m3 and m9 change before or during the match. The assertions read titles, scores, game
 * modes, positions and scoreboards from the players and the match manager.
 */
package com.zenvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvefen.model.Arena;
import com.zenvefen.model.DuelMatch;
import com.zenvefen.standin.StandInPlayer;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.event.entity.EntityRegainHealthEvent.RegainReason;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Duels from the start animation to the end of a round, run by two players (bob challenges
 * carol) in an arena alice set up.
 */
class MatchTest extends ServerTest {
    /** After the accept: the players stand on their spawns once this many ticks have run. */
    private static final int PREPARED = 40;
    /** ...and fight once this many more have run (five seconds of countdown). */
    private static final int COUNTDOWN = 100;

    /**
     * Set afresh by setUpArena before every test, so no test sees another's players or arena.
     */
    private StandInPlayer alice;
    private StandInPlayer bob;
    private StandInPlayer carol;
    private Arena arena;

    @BeforeEach
    void setUpArena() {
        // alice joins with true, as the admin that gamemode and readyArena drive; bob and carol
        // join with false.
        alice = server.join("alice", true);
        // An arena block of its own, kept in the snapshot.
        server.getWorld("arena").getBlockAt(6, 63, 5).setType(Material.STONE);
        gamemode(alice, "NoDebuff");
        arena = readyArena(alice, "Castle");
        // readyArena leaves alice at (0.5, 64, 0.5) in "world", so the practice spawn is set
        // there, and m6 and m7 expect players back in "world".
        cmd(alice, "/setpracticespawn");
        bob = server.join("bob", false);
        carol = server.join("carol", false);
    }

    @Test
    void m1_startTeleportsHealsGivesKitAndFreezes() {
        // Lowered health and a dirt block in slot 5 show that the start heals to 20 and replaces
        // the whole inventory with the kit.
        bob.setHealth(6);
        bob.getInventory().setItem(5, new ItemStack(Material.DIRT));
        duel(1);
        // duel ticks once per command and click, and 40 more ticks put bob on the first spawn
        // (5,64,5) and carol on the second (25,64,25) from readyArena.
        server.tick(PREPARED);
        assertSaw(bob, "title: Duel Accepted!");
        assertSaw(carol, "title: 5 |");
        assertAt(bob, "arena", 5, 64, 5);
        assertAt(carol, "arena", 25, 64, 25);
        assertEquals(20.0, bob.getHealth());
        assertEquals(Material.IRON_SWORD, bob.getInventory().getItem(0).getType());
        assertNull(bob.getInventory().getItem(5));
        assertEquals(Material.IRON_SWORD, carol.getInventory().getItem(0).getType());
        // While frozen, a move inside the arena is sent back to the spawn block.
        bob.moveTo(at("arena", 9, 64, 9));
        assertAt(bob, "arena", 5, 64, 5);
    }

    @Test
    void m2_countdownThenFightWithPrepotsAndHealthBelowNames() {
        settings();
        // Slot 14 and then a right click on it lead to the Prepots menu, whose title is checked
        // before slot 1 is clicked; the checks below expect Speed on both duelists only from
        // Fight!.
        click(alice, 16);
        click(alice, 14);
        click(alice, 14, ClickType.RIGHT);
        assertEquals("Prepots", title(alice));
        click(alice, 1);
        duel(1);
        // PREPARED + 80 is 20 ticks short of the 100-tick countdown, so the last countdown title,
        // 1, has shown but Fight! has not.
        server.tick(PREPARED + 80);
        assertSaw(bob, "title: 1 |");
        assertFalse(bob.hasPotionEffect(PotionEffectType.SPEED));
        assertFalse(saw(bob, "Fight!"));
        // A 100-damage hit during the countdown does nothing, so carol stays at 20.
        carol.damage(100, bob);
        assertEquals(20.0, carol.getHealth(), "no damage before Fight!");
        // The remaining 20 ticks end the countdown: the prepot effect is given and the freeze
        // lifts, so the move to (9,64,9) now holds.
        server.tick(COUNTDOWN - 80);
        assertSaw(bob, "title: Fight!");
        assertTrue(bob.hasPotionEffect(PotionEffectType.SPEED));
        assertTrue(carol.hasPotionEffect(PotionEffectType.SPEED));
        bob.moveTo(at("arena", 9, 64, 9));
        assertAt(bob, "arena", 9, 64, 9);
        // sp_hp is shown below names and keeps carol's health as a whole-number score, 20 at full.
        Objective health = bob.getScoreboard().getObjective("sp_hp");
        assertEquals(DisplaySlot.BELOW_NAME, health.getDisplaySlot());
        assertEquals(20, health.getScore("carol").getScore());
    }

    /** Regeneration off and full saturation on before the fight; placing switched off in it. */
    @Test
    void m3_rulesInTheFight() {
        settings();
        click(alice, 10);
        click(alice, 12);
        assertEquals("Gamemode Rules", title(alice));
        click(alice, 14);
        // The rules are set before fight(1); the later click on slot 12 shows that a change made
        // mid-fight applies at once.
        fight(1);

        // A block bob placed at (6,64,5) may be broken, while the stone setUpArena put at (6,63,5)
        // may not, and it is still stone afterwards.
        assertTrue(bob.placeBlock(6, 64, 5, Material.COBBLESTONE));
        assertTrue(bob.breakBlock(6, 64, 5), "only-break-placed: a placed block breaks");
        assertFalse(bob.breakBlock(6, 63, 5), "only-break-placed: the arena's own block stays");
        assertEquals(Material.STONE, server.getWorld("arena").getBlockAt(6, 63, 5).getType());

        // From 10 health, regeneration with reason SATIATED is refused but MAGIC healing goes
        // through, giving 12.
        bob.setHealth(10);
        assertFalse(bob.regainHealth(2, RegainReason.SATIATED));
        assertTrue(bob.regainHealth(2, RegainReason.MAGIC), "potions still heal");
        assertEquals(12.0, bob.getHealth());
        // Exhaustion is added, yet the food level is checked to stay at 20.
        bob.exhaust(14);
        assertEquals(20, bob.getFoodLevel());

        // The rules menu is still open mid-fight; clicking slot 12 again makes the next placement
        // fail, and the block stays air.
        click(alice, 12);
        assertFalse(bob.placeBlock(7, 64, 5, Material.COBBLESTONE));
        assertEquals(Material.AIR, server.getWorld("arena").getBlockAt(7, 64, 5).getType());
    }

    /** A best of 3 (3 rounds in DuelRoundsGui): the first death scores and starts round two. */
    @Test
    void m4_deathEndsTheRoundAndTheSeriesGoesOn() {
        // fight(3) picks slot 20 in the rounds menu, three rounds, so one death does not end the
        // match.
        fight(3);
        // The hit kills carol; no item entity in the arena world means the kit was not dropped.
        carol.damage(100, bob);
        assertTrue(server.getWorld("arena").getEntities().stream().noneMatch(Item.class::isInstance),
                "loot drops off: the kit is not dropped");
        DuelMatch match = plugin.getMatchManager().getMatch(bob);
        // isRed tells which side bob is on, so his side's score is 1 and carol's 0 whichever
        // colour each got.
        assertEquals(1, match.isRed(bob.getUniqueId()) ? match.getRedScore() : match.getBlueScore());
        assertEquals(0, match.isRed(bob.getUniqueId()) ? match.getBlueScore() : match.getRedScore());
        // Two ticks let the round-end titles arrive; carol then watches as a spectator in the
        // arena, and her hit on bob does nothing between rounds.
        server.tick(2);
        assertSaw(bob, "title: Victory!");
        assertSaw(carol, "title: Defeat!");
        assertEquals(GameMode.SPECTATOR, carol.getGameMode());
        assertEquals("arena", carol.getWorld().getName());
        bob.damage(100, carol);
        assertEquals(20.0, bob.getHealth(), "no damage between rounds");

        // 45 ticks later round two has reset carol: survival mode, the second spawn, the kit, and
        // frozen.
        server.tick(PREPARED + 5);
        assertSaw(carol, "title: Next Match...");
        assertEquals(GameMode.SURVIVAL, carol.getGameMode());
        assertAt(carol, "arena", 25, 64, 25);
        assertEquals(Material.IRON_SWORD, carol.getInventory().getItem(0).getType());
        assertTrue(plugin.getMatchManager().isFrozen(carol));
        // After the 100-tick countdown the same match object is ACTIVE again.
        server.tick(COUNTDOWN);
        assertEquals(DuelMatch.State.ACTIVE, match.getState());
    }

    @Test
    void m6_leaveInADuelForfeits() {
        fight(3);
        // /leave during a duel counts as a forfeit, so bob loses at once and carol wins.
        cmd(bob, "/leave");
        assertSaw(bob, "You forfeited the duel.");
        assertSaw(bob, "title: Defeat!");
        assertSaw(carol, "title: Victory!");
        // 101 ticks later both players are out of the match and back in "world" in survival.
        server.tick(101);
        assertFalse(plugin.getMatchManager().isInMatch(bob));
        assertFalse(plugin.getMatchManager().isInMatch(carol));
        assertEquals("world", bob.getWorld().getName());
        assertEquals("world", carol.getWorld().getName());
        assertEquals(GameMode.SURVIVAL, bob.getGameMode());
        // The arena is only free one tick after the players are out of the match.
        server.tick(1);
        assertFalse(arena.isInUse());
    }

    @Test
    void m7_quitInADuelLosesAndRejoinGoesToSpawn() {
        fight(3);
        // carol quitting mid-fight ends the match straight away, with bob as winner and out of the
        // match before any tick.
        server.quit(carol);
        assertSaw(bob, "title: Victory!");
        assertFalse(plugin.getMatchManager().isInMatch(bob));
        server.tick(101);
        assertEquals("world", bob.getWorld().getName());

        // carol rejoins in "world" with slot 0 empty, so the kit is not kept past the quit.
        StandInPlayer back = server.join("carol", false);
        server.tick(1);
        assertEquals("world", back.getWorld().getName());
        assertNull(back.getInventory().getItem(0));
        // Out of the arena at the quit: the next join stays where the player left.
        back.teleport(at("world", 40, 64, 40));
        server.quit(back);
        back = server.join("carol", false);
        server.tick(1);
        assertAt(back, "world", 40, 64, 40);
    }

    /** Corners are inclusive: block 30 is inside, 31 outside. */
    @Test
    void m8_leavingTheArenaKillsTheEscaper() {
        fight(1);
        // x 30.5 lies in block 30, still on the corner at 30, so nothing happens.
        bob.moveTo(at("arena", 30.5, 64, 5));
        server.tick(1);
        assertFalse(saw(carol, "tried to escape"));
        // x 31.5 lies in block 31, outside, so both players see the escape message; bob is killed
        // and the titles follow within three ticks.
        bob.moveTo(at("arena", 31.5, 64, 5));
        assertSaw(carol, "bob tried to escape the map");
        assertSaw(bob, "bob tried to escape the map");
        server.tick(3);
        assertSaw(bob, "title: Defeat!");
        assertSaw(carol, "title: Victory!");
    }

    @Test
    void m9_duelistsSeeEachOtherSpectatorsGreyedHealthFollows() {
        settings();
        // The same slot 16 of the settings menu that m2 clicks, set before the fight.
        click(alice, 16);
        fight(1);
        StandInPlayer dave = server.join("dave", false);
        server.tick(1);
        // During the fight each duelist sees only the other: alice, and dave who joined after the
        // start, are hidden.
        assertTrue(bob.canSee(carol));
        assertFalse(bob.canSee(alice));
        assertFalse(bob.canSee(dave), "a newcomer is hidden from the duelists");

        // /spectate puts dave in the sp_spec team on bob's scoreboard; dave sees both duelists but
        // still not alice.
        cmd(dave, "/spectate bob");
        server.tick(2);
        assertTrue(bob.getScoreboard().getTeam("sp_spec").hasEntry("dave"));
        assertTrue(dave.canSee(bob));
        assertTrue(dave.canSee(carol));
        assertFalse(dave.canSee(alice));

        // 5 damage takes carol from 20 to 15, and after 10 ticks the sp_hp score shows 15 on both
        // bob's and dave's scoreboards.
        carol.damage(5, bob);
        server.tick(10);
        assertEquals(15, bob.getScoreboard().getObjective("sp_hp").getScore("carol").getScore());
        assertEquals(15, dave.getScoreboard().getObjective("sp_hp").getScore("carol").getScore());
    }

    /** bob challenges carol through /duel, DuelGamemodeGui and DuelRoundsGui; carol accepts. */
    private void duel(int rounds) {
        cmd(bob, "/duel carol");
        click(bob, 0);
        // Slot 0 picks the first gamemode; the rounds menu takes slot 18 for one round and slot 20
        // for any other count.
        click(bob, rounds == 1 ? 18 : 20);
        cmd(carol, "/duel accept bob");
    }

    /**
     * PREPARED + COUNTDOWN is 140 ticks after the accept, when Fight! has shown.
     */
    private void fight(int rounds) {
        duel(rounds);
        server.tick(PREPARED + COUNTDOWN);
        assertSaw(bob, "title: Fight!");
    }

    /** alice opens the NoDebuff settings menu. */
    private void settings() {
        // Slot 33 of the NoDebuff editor opens the settings menu, which is checked by its title.
        cmd(alice, "/practiceeditor gamemodes edit nodebuff");
        click(alice, 33);
        assertEquals("Gamemode Settings", title(alice));
    }

    /**
     * Compares world and block coordinates as one string, so a failure shows all four values, and
     * a position such as 9.5 counts as block 9.
     */
    private static void assertAt(StandInPlayer player, String world, int x, int y, int z) {
        Location l = player.getLocation();
        assertEquals(world + " " + x + " " + y + " " + z,
                l.getWorld().getName() + " " + l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ());
    }
}
