package com.zenvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvefen.standin.StandInPlayer;
import org.junit.jupiter.api.Test;

class EnableTest extends ServerTest {
    @Test
    void enablesAndSetsUpAnArena() {
        assertTrue(plugin.isEnabled());
        StandInPlayer admin = server.join("alice", true);
        gamemode(admin, "NoDebuff");
        readyArena(admin, "Castle");
        assertEquals(1, plugin.getArenaManager().getAll().size());
    }
}
