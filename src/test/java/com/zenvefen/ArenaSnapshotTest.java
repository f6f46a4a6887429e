/*
 * Drives the arena editor through /practiceeditor commands and menu clicks, then checks the
 * arena's stored points, its snapshot file and the blocks in the "arena" world. Each test builds
 * its arenas from scratch with an admin player. The shared setPoint and readyArena helpers do the
 * repeated setup, while edit reopens the editor before each click so the click lands on the
 * editor's main page. The last tests run a queued duel to see the region reset, and restart the
 * server without WorldEdit to see that the plug-in still enables while no arena can become ready.
 */
package com.zenvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvefen.model.Arena;
import com.zenvefen.standin.StandInPlayer;
import com.zenvefen.standin.StandInServer;
import java.io.File;
import java.util.List;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

/**
 * Arena points, snapshots, copies and removal through the arena editor, the arena restored after a
 * duel, and the plug-in without WorldEdit.
 */
class ArenaSnapshotTest extends ServerTest {
    private Block block(String world, int x, int y, int z) {
        return server.getWorld(world).getBlockAt(x, y, z);
    }

    /**
     * Reopening the editor by command first matters because an earlier click may have left another
     * menu, or none, open; the button number then always refers to the editor of the arena with
     * that id.
     */
    private void edit(StandInPlayer admin, Arena arena, int button, ClickType type) {
        cmd(admin, "/practiceeditor arenas edit " + arena.getId());
        click(admin, button, type);
    }

    @Test
    void a14_arenaPointsAndAutoSnapshot() {
        StandInPlayer admin = server.join("alice", true);
        cmd(admin, "/practiceeditor arenas add Castle");
        Arena arena = plugin.getArenaManager().getById("castle");
        // Right-clicking button 32 teleports to the centre spawn, so on a fresh arena it can only
        // report that the centre is unset.
        edit(admin, arena, 32, ClickType.RIGHT);
        assertSaw(admin, "Center spawn not set.");

        // The last argument is the editor button: 12 and 14 set the two corners, 21 and 23 the two
        // spawns, 30 the spectator spawn and 32 the centre, as the getters below confirm.
        setPoint(admin, arena, 0, 60, 0, 12);
        assertFalse(saw(admin, "Snapshot saved."), "one corner is not enough");
        // Only the second corner completes the region, and only then is a snapshot written under
        // the data folder's snapshots directory.
        setPoint(admin, arena, 30, 80, 30, 14);
        assertSaw(admin, "Snapshot saved.");
        assertTrue(new File(plugin.getDataFolder(), "snapshots/" + arena.getSnapshotPath()).isFile());

        setPoint(admin, arena, 5, 64, 5, 21);
        setPoint(admin, arena, 25, 64, 25, 23);
        setPoint(admin, arena, 15, 70, 15, 30);
        setPoint(admin, arena, 15, 65, 15, 32);
        assertEquals(at("arena", 0, 60, 0), arena.getCorner1());
        assertEquals(at("arena", 30, 80, 30), arena.getCorner2());
        assertEquals(at("arena", 5, 64, 5), arena.getSpawn1());
        assertEquals(at("arena", 25, 64, 25), arena.getSpawn2());
        assertEquals(at("arena", 15, 70, 15), arena.getSpectatorSpawn());

        // Moving the admin away first shows that the location checked next comes from the
        // right-click teleport.
        admin.teleport(at("world", 0.5, 64, 0.5));
        edit(admin, arena, 32, ClickType.RIGHT);
        assertEquals(at("arena", 15, 65, 15), admin.getLocation());
        assertEquals(at("arena", 15, 65, 15), arena.getCenterSpawn(), "a right click does not move the centre");
    }

    @Test
    void a15_enableOnlyWhenFullyConfigured() {
        StandInPlayer admin = server.join("alice", true);
        cmd(admin, "/practiceeditor arenas add Castle");
        Arena arena = plugin.getArenaManager().getById("castle");
        // "arenas add" leaves the new arena's editor open, so button 28, the enable toggle,
        // reaches it without an edit call.
        click(admin, 28);
        assertSaw(admin, "Arena must be fully configured before enabling.");
        assertFalse(arena.isEnabled());

        // Every point set, but the snapshot file is gone.
        setPoint(admin, arena, 0, 60, 0, 12);
        setPoint(admin, arena, 30, 80, 30, 14);
        setPoint(admin, arena, 5, 64, 5, 21);
        setPoint(admin, arena, 25, 64, 25, 23);
        setPoint(admin, arena, 15, 70, 15, 30);
        assertTrue(plugin.getWorldEditAdapter().getSnapshotFile(arena).delete());
        // Clearing keeps assertSaw from matching the refusal already printed before any point was
        // set.
        admin.clearMessages();
        click(admin, 28);
        assertSaw(admin, "Arena must be fully configured before enabling.");
        assertFalse(arena.isEnabled());
    }

    @Test
    void a16_resaveSnapshot() {
        StandInPlayer admin = server.join("alice", true);
        cmd(admin, "/practiceeditor arenas add Empty");
        // Button 34 re-saves the snapshot and needs both corners; the "Empty" arena has none.
        click(admin, 34);
        assertSaw(admin, "Set both corners first.");

        Arena arena = readyArena(admin, "Castle");
        block("arena", 10, 64, 10).setType(Material.STONE);
        // Clearing here means the "Snapshot saved." checked below can only come from the re-save.
        admin.clearMessages();
        edit(admin, arena, 34, ClickType.LEFT);
        assertSaw(admin, "Snapshot saved.");
        // Turning the block back to air and restoring proves that the re-save captured a block
        // placed after the arena was made ready.
        block("arena", 10, 64, 10).setType(Material.AIR);
        assertTrue(plugin.getWorldEditAdapter().restoreSnapshot(arena));
        assertEquals(Material.STONE, block("arena", 10, 64, 10).getType());
    }

    @Test
    void a17_copyArena() {
        StandInPlayer admin = server.join("alice", true);
        block("arena", 1, 61, 1).setType(Material.STONE);
        Arena arena = readyArena(admin, "Castle");
        // The centre is the corners' midpoint (15, 70, 15): the copy lies 100 blocks east.
        admin.teleport(at("arena", 115, 70, 15));
        // Button 16 copies the arena relative to the admin's position and asks for the new name
        // through a chat prompt.
        edit(admin, arena, 16, ClickType.LEFT);
        assertSaw(admin, "Type the new arena name in chat.");
        chat(admin, "Castle Copy");
        server.tick(2);
        // The id is the typed name lower-cased without its space: "Castle Copy" becomes
        // "castlecopy".
        Arena copy = plugin.getArenaManager().getById("castlecopy");
        assertNotNull(copy);
        // Every point moves by the same offset as the centre, 115 - 15 = 100 along x: corner (0,
        // 60, 0) becomes (100, 60, 0), spawn (5, 64, 5) becomes (105, 64, 5), and the stone at (1,
        // 61, 1) is pasted at (101, 61, 1).
        assertEquals(at("arena", 100, 60, 0), copy.getCorner1());
        assertEquals(at("arena", 105, 64, 5), copy.getSpawn1());
        assertEquals(at("arena", 115, 70, 15), copy.getSpectatorSpawn());
        assertEquals(Material.STONE, block("arena", 101, 61, 1).getType());
        assertTrue(plugin.getArenaManager().isArenaReady(copy));

        edit(admin, arena, 16, ClickType.LEFT);
        // A name whose id collides with an existing arena, here "castle", is refused, and no third
        // arena appears.
        chat(admin, "castle");
        assertSaw(admin, "Failed to copy arena: duplicate name.");
        assertEquals(2, plugin.getArenaManager().getAll().size());
    }

    @Test
    void a18_removeArena() {
        StandInPlayer admin = server.join("alice", true);
        block("arena", 1, 61, 1).setType(Material.STONE);
        readyArena(admin, "Castle");
        readyArena(admin, "Fort");
        // Removal by name reports an unknown arena without opening any menu.
        cmd(admin, "/practiceeditor arenas remove Nowhere");
        assertSaw(admin, "Arena not found.");

        cmd(admin, "/practiceeditor arenas remove Castle");
        // Button 11 confirms the removal; this path deletes the arena record but leaves its blocks
        // standing.
        click(admin, 11);
        assertSaw(admin, "Arena removed.");
        assertNull(plugin.getArenaManager().getById("castle"));
        assertEquals(Material.STONE, block("arena", 1, 61, 1).getType(), "the command leaves the region");

        cmd(admin, "/practiceeditor arenas remove");
        // With no name the command opens a list: button 0 picks the first remaining arena, Fort,
        // and 11 confirms; this path also clears the region, so the stone inside it turns to air.
        click(admin, 0);
        click(admin, 11);
        assertNull(plugin.getArenaManager().getById("fort"));
        assertEquals(Material.AIR, block("arena", 1, 61, 1).getType(), "the list clears the region");
    }

    @Test
    void m5_seriesEndRestoresArena() {
        StandInPlayer admin = server.join("alice", true);
        // The spawn is recorded where the admin joined, which the final location check expects to
        // be (0.5, 64, 0.5) in "world".
        cmd(admin, "/setpracticespawn");
        gamemode(admin, "NoDebuff");
        Arena arena = readyArena(admin, "Castle");
        StandInPlayer bob = server.join("bob", false);
        StandInPlayer carol = server.join("carol", false);
        // Queueing the pair claims the arena at once; the 150 ticks let the match start and move
        // both players into the arena world.
        queue(bob, carol);
        assertTrue(arena.isInUse());
        server.tick(150);
        assertEquals("arena", bob.getWorld().getName());
        // The placed block lies inside the snapshot region and must be gone once the series ends.
        assertTrue(bob.placeBlock(6, 64, 5, Material.STONE));
        // 100 damage from bob kills carol outright; the 120 ticks give the series time to finish,
        // restore the region and send both players back.
        carol.damage(100, bob);
        server.tick(120);

        assertEquals(Material.AIR, block("arena", 6, 64, 5).getType());
        for (StandInPlayer player : List.of(bob, carol)) {
            assertEquals(at("world", 0.5, 64, 0.5), player.getLocation());
            assertEquals(GameMode.SURVIVAL, player.getGameMode());
            assertFalse(plugin.getMatchManager().isInMatch(player));
        }
        assertFalse(arena.isInUse());
    }

    @Test
    void s1_withoutWorldEditEnablesButNoArenaGetsReady() {
        // A fresh "bare" data folder starts the plug-in with no earlier data, and logged captures
        // what the server and plug-in print while starting.
        server.stop();
        List<String> warnings = logged(() -> {
            server = StandInServer.start(new File(root, "bare"), false);
            plugin = (ZenveFenPlugin) server.load(ZenveFenPlugin.class);
        });
        assertTrue(plugin.isEnabled());
        assertTrue(warnings.stream().anyMatch(line -> line.contains("WorldEdit/FAWE not found")), warnings::toString);

        StandInPlayer admin = server.join("alice", true);
        cmd(admin, "/practiceeditor arenas add Castle");
        Arena arena = plugin.getArenaManager().getById("castle");
        setPoint(admin, arena, 0, 60, 0, 12);
        setPoint(admin, arena, 30, 80, 30, 14);
        setPoint(admin, arena, 5, 64, 5, 21);
        setPoint(admin, arena, 25, 64, 25, 23);
        setPoint(admin, arena, 15, 70, 15, 30);
        // With every point set, the re-save button still fails because no snapshot can be written,
        // and enabling is refused for the same reason.
        click(admin, 34);
        assertSaw(admin, "WorldEdit/FAWE not available.");
        assertFalse(saw(admin, "Snapshot saved."));
        click(admin, 28);
        assertSaw(admin, "Arena must be fully configured before enabling.");
        assertFalse(plugin.getArenaManager().isArenaReady(arena));
    }
}
