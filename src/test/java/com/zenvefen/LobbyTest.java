/*
 * Covers the queue menu and its counts, the chat prompt that takes the next chat line as input,
 * and the friend and party commands while those features are off. Players queue by clicking a
 * gamemode in /queue, and with an arena ready a second player in that gamemode is matched at once.
 */
package com.zenvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvefen.standin.StandInPlayer;
import java.util.List;
import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;

class LobbyTest extends ServerTest {
    /** The item's lore without colour codes, one line per entry. */
    static String lore(org.bukkit.inventory.ItemStack item) {
        // The lines are joined before colours are stripped, so callers can search the whole lore
        // with contains.
        return ChatColor.stripColor(String.join("\n", item.getItemMeta().getLore()));
    }

    @Test
    void q1_queueMenuListsEnabledModesWithCounts() {
        StandInPlayer admin = server.join("alice", true);
        gamemode(admin, "NoDebuff");
        cmd(admin, "/practiceeditor gamemodes add Boxing");
        click(admin, 13);
        admin.closeInventory();
        readyArena(admin, "Castle");
        StandInPlayer bob = server.join("bob", false);
        StandInPlayer carol = server.join("carol", false);

        cmd(bob, "/queue");
        assertEquals("Queue", title(bob));
        assertEquals("NoDebuff", name(slot(bob, 0)));
        // Slot 1 holds only a filler with a blank name, so Boxing is not offered.
        assertEquals(" ", name(slot(bob, 1)), "disabled Boxing is not listed");
        click(bob, 0);
        cmd(carol, "/queue");
        // carol reopens /queue after each change to get a menu with fresh counts.
        assertTrue(lore(slot(carol, 0)).contains("Players in queue: 1"), lore(slot(carol, 0)));
        cmd(admin, "/queue");
        click(admin, 0);
        assertNotNull(plugin.getMatchManager().getMatch(bob), "bob and alice matched");
        cmd(carol, "/queue");
        String lore = lore(slot(carol, 0));
        // Matching bob with the admin takes both out of the queue, 1 down to 0, and puts two
        // players in a match.
        assertTrue(lore.contains("Players in queue: 0") && lore.contains("Players in a match: 2"), lore);

        StandInPlayer dave = server.join("dave", false);
        dave.removePermission("practice.queue");
        cmd(dave, "/queue");
        assertSaw(dave, "You don't have permission to do that.");
        assertNotEquals("Queue", title(dave));
    }

    @Test
    void ci_promptTakesTheNextChatLine() {
        StandInPlayer admin = server.join("alice", true);
        StandInPlayer bob = server.join("bob", false);
        cmd(admin, "/practiceeditor gamemodes add");
        // With the prompt open, the chat line becomes the gamemode name, id "sumo", and is not
        // broadcast as chat.
        chat(admin, "Sumo");
        assertNotNull(plugin.getGamemodeManager().getById("sumo"));
        assertFalse(saw(bob, "Sumo"), () -> bob.output().toString());
        assertFalse(saw(admin, "<alice> Sumo"));
        // The prompt is gone after one line, so "hello" is ordinary chat.
        chat(admin, "hello");
        assertSaw(bob, "<alice> hello");
        assertEquals(1, plugin.getGamemodeManager().getAll().size(), "the prompt fired once");
    }

    @Test
    void f0_pt0_friendsAndPartiesDisabled() {
        StandInPlayer alice = server.join("alice", false);
        server.join("bob", false);
        cmd(alice, "/friend add bob");
        assertSaw(alice, "Friends are disabled on this server.");
        // Tab completion still works while the features are off: "a" matches the add and accept
        // subcommands, and "b" after add matches bob.
        assertEquals(List.of("add", "accept"), server.tabComplete(alice, "/friend a"));
        assertEquals(List.of("bob"), server.tabComplete(alice, "/friend add b"));
        cmd(alice, "/party invite bob");
        assertSaw(alice, "Parties are disabled on this server.");
        assertTrue(plugin.getPartyManager().getParty(alice.getUniqueId()) == null);
    }
}
