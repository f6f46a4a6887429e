package com.zenvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvefen.standin.StandInPlayer;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** What expires or is dropped on its own: duel requests (D5) and the kit editor mask (K5). */
class QuitAndExpiryTest extends ServerTest {
    /** /duel target, the first gamemode, one round. */
    private void request(StandInPlayer from, StandInPlayer to) {
        cmd(from, "/duel " + to.getName());
        click(from, 0);
        server.tick(1);
        click(from, 18);
        assertSaw(from, "Sent duel request to " + to.getName() + ".");
        from.clearMessages();
    }

    @Test
    void d5_requestsExpireAndAreDroppedOnQuit() {
        StandInPlayer admin = server.join("admin", true);
        gamemode(admin, "NoDebuff");
        readyArena(admin, "Castle");
        StandInPlayer bob = server.join("bob", false);
        StandInPlayer carol = server.join("carol", false);
        // The timeout is read when a request is sent.
        plugin.getConfig().set("duel.requestTimeoutSeconds", 2);
        request(bob, carol);
        server.tick(30);
        assertFalse(saw(bob, "expired"));
        server.tick(10);
        assertSaw(bob, "Your duel request to carol expired.");
        cmd(carol, "/duel accept bob");
        assertSaw(carol, "No pending duel request from that player.");

        // A request sent again runs to its own timeout, not to the first one's.
        request(bob, carol);
        server.tick(20);
        request(bob, carol);
        server.tick(25);
        assertFalse(saw(bob, "expired"));
        server.tick(20);
        assertSaw(bob, "Your duel request to carol expired.");

        // The target quits: the requester is told.
        request(bob, carol);
        server.quit(carol);
        assertSaw(bob, "Your duel request to carol was cancelled.");
        carol = server.join("carol", false);
        cmd(carol, "/duel accept bob");
        assertSaw(carol, "No pending duel request from that player.");

        // The requester quits: the request is gone when they are back.
        request(carol, bob);
        server.quit(carol);
        carol = server.join("carol", false);
        bob.clearMessages();
        cmd(bob, "/duel accept carol");
        assertSaw(bob, "No pending duel request from that player.");
        assertFalse(plugin.getMatchManager().isInMatch(bob));
    }

    @Test
    void k5_leavingTheKitEditorGivesTheInventoryBack() {
        StandInPlayer admin = server.join("admin", true);
        gamemode(admin, "NoDebuff");
        StandInPlayer bob = server.join("bob", false);
        bob.getInventory().setItem(2, new ItemStack(Material.GOLDEN_APPLE));
        bob.getInventory().setHelmet(new ItemStack(Material.IRON_HELMET));
        cmd(bob, "/kiteditor");
        assertEquals(Material.RED_STAINED_GLASS_PANE, bob.getInventory().getItem(2).getType());
        // Going to another editor page keeps the mask.
        click(bob, 0);
        server.tick(1);
        assertEquals("Kit Loadouts", title(bob));
        assertEquals(Material.RED_STAINED_GLASS_PANE, bob.getInventory().getItem(2).getType());

        bob.closeInventory();
        server.tick(1);
        assertEquals(Material.GOLDEN_APPLE, bob.getInventory().getItem(2).getType());
        assertEquals(Material.IRON_HELMET, bob.getInventory().getHelmet().getType());
        assertFalse(plugin.getKitEditorSessionManager().isInSession(bob));

        // Quitting in the editor: the real inventory is what the player is saved with.
        cmd(bob, "/kiteditor");
        assertTrue(plugin.getKitEditorSessionManager().isInSession(bob));
        server.quit(bob);
        bob = server.join("bob", false);
        assertEquals(Material.GOLDEN_APPLE, bob.getInventory().getItem(2).getType());
        assertEquals(Material.IRON_HELMET, bob.getInventory().getHelmet().getType());
        assertFalse(plugin.getKitEditorSessionManager().isInSession(bob));
    }
}
