/*
 * Checks the optional spawn hotbar and the return to the practice spawn. While spawnHotbar.enabled
 * is true in the live config, entering the spawn world swaps a player's inventory for a tagged
 * Queue item, and leaving or quitting gives the inventory back. The last test ends a match that a
 * player is spectating and expects all three back at the spawn, in survival, healed and with empty
 * inventories.
 */
package com.zenvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvefen.standin.StandInPlayer;
import java.util.Arrays;
import java.util.Objects;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The spawn hotbar and the return to spawn (L1-L3). */
class HotbarTest extends ServerTest {
    /** An admin sets the practice spawn at (10.5, 65, 10.5) in "world" and returns it. */
    private Location setSpawn(StandInPlayer admin) {
        Location spawn = at("world", 10.5, 65, 10.5);
        admin.teleport(spawn);
        cmd(admin, "/setpracticespawn");
        assertSaw(admin, "Practice spawn set.");
        return spawn;
    }

    @Test
    void l1_spawnHotbarReplacesAndGivesBackTheInventory() {
        setSpawn(server.join("admin", true));
        StandInPlayer bob = server.join("bob", false);
        // Starting in the arena world makes the next teleport an entry into the spawn world, where
        // the hotbar check runs.
        bob.teleport(at("arena", 0, 64, 0));
        bob.getInventory().setItem(3, new ItemStack(Material.GOLDEN_APPLE));
        // The feature is off by default: the spawn world leaves the inventory alone.
        bob.teleport(at("world", 0, 64, 0));
        assertEquals(Material.GOLDEN_APPLE, bob.getInventory().getItem(3).getType());
        // Slot 0 stays empty, so nothing was handed out while the feature was off.
        assertNull(bob.getInventory().getItem(0));
        bob.teleport(at("arena", 0, 64, 0));

        // HotbarManager reads the config at each check, so no reload is needed.
        plugin.getConfig().set("spawnHotbar.enabled", true);
        bob.teleport(at("world", 0, 64, 0));
        ItemStack item = bob.getInventory().getItem(0);
        assertTrue(plugin.getHotbarManager().isHotbarItem(item));
        assertEquals(Material.IRON_SWORD, item.getType());
        assertEquals("Queue", name(item));
        // The golden apple in slot 3 is held back while the hotbar is shown.
        assertNull(bob.getInventory().getItem(3));

        bob.teleport(at("arena", 0, 64, 0));
        assertEquals(Material.GOLDEN_APPLE, bob.getInventory().getItem(3).getType());
        assertNull(bob.getInventory().getItem(0));

        // A quit in the spawn world saves the real inventory, not the hotbar.
        bob.teleport(at("world", 0, 64, 0));
        server.quit(bob);
        // The inventory is read after the quit, when it holds the apple again rather than the
        // Queue item.
        assertEquals(Material.GOLDEN_APPLE, bob.getInventory().getItem(3).getType());
    }

    @Test
    void l2_usingTheHotbarItemOpensTheQueueMenu() {
        StandInPlayer admin = server.join("admin", true);
        setSpawn(admin);
        gamemode(admin, "NoDebuff");
        plugin.getConfig().set("spawnHotbar.enabled", true);
        StandInPlayer bob = server.join("bob", false);
        // Joining puts bob in the spawn world, so he carries the hotbar item without any teleport.
        ItemStack item = bob.getInventory().getItem(0);
        assertTrue(plugin.getHotbarManager().isHotbarItem(item));
        bob.use();
        // The menu is checked one tick after the use.
        server.tick(1);
        assertEquals("Queue", title(bob));
        assertEquals("NoDebuff", name(slot(bob, 0)));
        bob.closeInventory();

        // The tag counts, not the material.
        bob.getInventory().setItem(0, new ItemStack(Material.IRON_SWORD));
        bob.use();
        assertNotEquals("Queue", title(bob));

        // With the tagged item back in place, only the missing permission can explain the refusal.
        bob.getInventory().setItem(0, item);
        bob.removePermission("practice.queue");
        bob.use();
        assertNotEquals("Queue", title(bob));
        assertSaw(bob, "You don't have permission to do that.");
    }

    @Test
    void l3_returnToSpawnAfterMatchesAndSpectating() {
        StandInPlayer admin = server.join("admin", true);
        gamemode(admin, "NoDebuff");
        readyArena(admin, "Castle");
        StandInPlayer bob = server.join("bob", false);
        StandInPlayer carol = server.join("carol", false);
        StandInPlayer dave = server.join("dave", false);
        queue(bob, carol);
        server.tick(150);
        assertTrue(plugin.getMatchManager().isInMatch(bob));
        cmd(dave, "/spectate bob");
        server.tick(2);
        assertEquals(GameMode.SPECTATOR, dave.getGameMode());

        // Mistake: no spawn set.
        cmd(dave, "/leave");
        // With no practice spawn, /leave only reports the problem and dave stays in the arena
        // world.
        server.tick(2);
        assertSaw(dave, "The practice spawn is not set.");
        assertEquals("arena", dave.getWorld().getName());

        Location spawn = setSpawn(admin);
        cmd(dave, "/spectate bob");
        server.tick(2);
        assertFalse(empty(carol), "kit applied");
        // The damage leaves both below full health, so the health check of 20 proves they were
        // healed.
        bob.damage(6);
        carol.damage(3);
        // bob leaving also takes carol out of the match; the 110 ticks cover the wait before
        // everyone is sent back.
        cmd(bob, "/leave");
        server.tick(110);
        for (StandInPlayer player : new StandInPlayer[] {bob, carol, dave}) {
            assertEquals(spawn, player.getLocation(), player.getName());
            assertEquals(GameMode.SURVIVAL, player.getGameMode(), player.getName());
            assertEquals(20, player.getHealth(), player.getName());
            assertTrue(empty(player), player.getName());
        }
        assertFalse(plugin.getMatchManager().isInMatch(carol));
    }

    /**
     * True when every slot the inventory reports is null, which is how an empty slot reads here.
     */
    private static boolean empty(StandInPlayer player) {
        return Arrays.stream(player.getInventory().getContents()).allMatch(Objects::isNull);
    }
}
