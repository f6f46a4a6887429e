package com.zenvefen;

import com.zenvefen.model.Arena;
import com.zenvefen.model.DuelMatch;
import com.zenvefen.standin.StandInPlayer;
import org.junit.jupiter.api.BeforeEach;

/**
 * A server ready for duels: an admin made the NoDebuff gamemode, the Castle arena and the practice
 * spawn; alice and bob are online.
 */
abstract class DuelTestBase extends ServerTest {
    protected StandInPlayer admin;
    protected StandInPlayer alice;
    protected StandInPlayer bob;
    protected Arena arena;

    @BeforeEach
    void setUpDuels() {
        admin = server.join("admin", true);
        gamemode(admin, "NoDebuff");
        arena = readyArena(admin, "Castle");
        cmd(admin, "/setpracticespawn");
        alice = server.join("alice", false);
        bob = server.join("bob", false);
    }

    /** from challenges to through both menus: NoDebuff, three rounds. */
    protected void challenge(StandInPlayer from, StandInPlayer to) {
        cmd(from, "/duel " + to.getName());
        click(from, 0);
        click(from, 20);
    }

    /** A duel started by a challenge and /duel accept, once the players are in the arena. */
    protected DuelMatch duel(StandInPlayer p1, StandInPlayer p2) {
        challenge(p1, p2);
        cmd(p2, "/duel accept " + p1.getName());
        server.tick(45);
        return plugin.getMatchManager().getMatch(p1);
    }
}
