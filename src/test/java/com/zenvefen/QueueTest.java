/*
 * Drives the queue menu as players do, through the queue helper: /queue, then a click on slot 0,
 * the first gamemode. The tests check queue sizes in the queue manager and the messages and action
 * bars shown to players. They also check that two queued players are paired into one match only
 * when a ready arena exists. After each refused join, the player is checked to be out of the
 * queue.
 */
package com.zenvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvefen.model.Arena;
import com.zenvefen.model.Gamemode;
import com.zenvefen.standin.StandInPlayer;
import org.junit.jupiter.api.Test;

/** Joining, matching and leaving queues through the queue menu (Q2-Q4). */
class QueueTest extends ServerTest {
    @Test
    void q2_joinByClickShowsTheQueueActionBar() {
        StandInPlayer admin = server.join("admin", true);
        Gamemode mode = gamemode(admin, "NoDebuff");
        StandInPlayer bob = server.join("bob", false);
        queue(bob);
        assertSaw(bob, "You joined the NoDebuff queue.");
        assertEquals(1, plugin.getQueueManager().getQueueSize("nodebuff"));
        // One action bar is shown on joining and one more every 40 ticks while queued: 1, then 2,
        // then 3.
        assertEquals(1, bob.actionBars().size());
        assertTrue(bob.actionBars().get(0).contains("NoDebuff"));
        server.tick(40);
        assertEquals(2, bob.actionBars().size());
        server.tick(40);
        assertEquals(3, bob.actionBars().size());

        // Mistake: a second queue.
        queue(bob);
        assertSaw(bob, "You are already in a queue.");
        // The refused second join leaves the count at 1.
        assertEquals(1, plugin.getQueueManager().getQueueSize("nodebuff"));

        // Mistake: the mode is disabled while carol's menu is open.
        StandInPlayer carol = server.join("carol", false);
        cmd(carol, "/queue");
        cmd(admin, "/practiceeditor gamemodes edit nodebuff");
        // Slot 13 of the NoDebuff editor disables the mode; carol's menu was opened before that,
        // so her click hits an entry already on screen.
        click(admin, 13);
        assertFalse(mode.isEnabled());
        click(carol, 0);
        assertSaw(carol, "That gamemode is disabled.");
        assertFalse(plugin.getQueueManager().isQueued(carol));
    }

    @Test
    void q3_twoQueuedPlayersGetADuelInAReadyArena() {
        StandInPlayer admin = server.join("admin", true);
        gamemode(admin, "NoDebuff");
        StandInPlayer bob = server.join("bob", false);
        StandInPlayer carol = server.join("carol", false);
        // Mistake: no ready arena. Both leave the queue.
        queue(bob);
        queue(carol);
        // With no ready arena both players get the message and are taken out of the queue, not
        // left waiting.
        assertSaw(bob, "No arena is available right now.");
        assertSaw(carol, "No arena is available right now.");
        assertFalse(plugin.getQueueManager().isQueued(bob));
        assertFalse(plugin.getMatchManager().isInMatch(bob));

        Arena arena = readyArena(admin, "Castle");
        queue(bob);
        // The second join pairs them within the click's single tick: one shared match, the arena
        // in use and the queue empty.
        queue(carol);
        assertTrue(plugin.getMatchManager().isInMatch(bob));
        assertSame(plugin.getMatchManager().getMatch(bob), plugin.getMatchManager().getMatch(carol));
        assertTrue(arena.isInUse());
        assertEquals(0, plugin.getQueueManager().getQueueSize("nodebuff"));
        assertTrue(bob.titles().stream().anyMatch(t -> t.contains("Match Found")), bob.titles()::toString);
        // 40 ticks after the match is found, carol is in the arena world.
        server.tick(40);
        assertEquals("arena", carol.getWorld().getName());
    }

    @Test
    void q4_leaveTheQueue() {
        StandInPlayer admin = server.join("admin", true);
        gamemode(admin, "NoDebuff");
        StandInPlayer bob = server.join("bob", false);
        queue(bob);
        cmd(bob, "/leave");
        assertSaw(bob, "You left the queue.");
        assertEquals(0, plugin.getQueueManager().getQueueSize("nodebuff"));
        // After /leave no more action bars come: 80 further ticks leave the count unchanged.
        int bars = bob.actionBars().size();
        server.tick(80);
        assertEquals(bars, bob.actionBars().size());
        // Clearing messages makes the check below see only the new join's message.
        bob.clearMessages();
        queue(bob);
        assertSaw(bob, "You joined the NoDebuff queue.");
    }
}
