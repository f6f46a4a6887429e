/*
 * Checks /spectate against a running duel between alice and bob, who come with the arena and admin
 * from DuelTestBase or its supertypes. A spectator is put in spectator mode at the arena's
 * spectator spawn, and both duelists are told. Either /leave or the end of the duel sends the
 * spectator back to the world spawn in survival, with the lobby visible again.
 */
package com.zenvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvefen.standin.StandInPlayer;
import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;

class SpectateTest extends DuelTestBase {
    /** carol watches alice's duel with bob. */
    private StandInPlayer spectateDuel() {
        duel(alice, bob);
        StandInPlayer carol = server.join("carol", false);
        cmd(carol, "/spectate alice");
        server.tick(2);
        return carol;
    }

    private void assertBackAtSpawn(StandInPlayer player) {
        assertFalse(plugin.getSpectateManager().isSpectating(player));
        assertEquals(GameMode.SURVIVAL, player.getGameMode());
        // The expected spawn is the centre of block 0, 0 at height 64 in world.
        assertEquals(at("world", 0.5, 64, 0.5), player.getLocation());
        assertSaw(player, "You stopped spectating.");
        assertTrue(player.canSee(admin), "sees the lobby again");
    }

    @Test
    void sp1_spectateJoinsTheDuel() {
        StandInPlayer dave = server.join("dave", false);
        cmd(dave, "/spectate alice");
        assertSaw(dave, "That player is not in a duel.");
        StandInPlayer carol = spectateDuel();
        assertEquals(GameMode.SPECTATOR, carol.getGameMode());
        assertEquals(arena.getSpectatorSpawn(), carol.getLocation());
        assertSaw(carol, "Now spectating alice.");
        assertSaw(alice, "carol has started spectating");
        assertSaw(bob, "carol has started spectating");

        cmd(dave, "/spectate nobody");
        assertSaw(dave, "Player not found.");
        assertFalse(plugin.getSpectateManager().isSpectating(dave));
    }

    @Test
    void sp2_leaveStopsSpectating() {
        StandInPlayer carol = spectateDuel();
        cmd(carol, "/leave");
        server.tick(1);
        assertBackAtSpawn(carol);
        // Duelists are told when a spectator leaves, as well as when one joins.
        assertSaw(bob, "carol has stopped spectating");
    }

    @Test
    void sp3_spectatorsSentOutWhenTheDuelEnds() {
        StandInPlayer carol = spectateDuel();
        cmd(alice, "/leave");
        // After 101 ticks bob must be out of the match, and carol must have been sent back to
        // spawn by then.
        server.tick(101);
        assertFalse(plugin.getMatchManager().isInMatch(bob));
        assertBackAtSpawn(carol);
    }
}
