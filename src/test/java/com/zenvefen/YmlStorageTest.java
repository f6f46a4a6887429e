/*
 * Checks that plug-in data kept in YAML files comes back after restart(): a gamemode's kit, flags
 * and prepot settings, an arena's corners, spawns, snapshot and icon, the practice spawn, and a
 * player's saved and selected loadout. It also checks that disabling the plug-in writes
 * gamemodes.yml, arenas.yml, spawn.yml, player-kits.yml and settings.yml again after they have
 * been deleted. The editor menus are driven by slot clicks, so the slot numbers tie these checks
 * to the menu layout.
 */
package com.zenvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvefen.model.Arena;
import com.zenvefen.model.Gamemode;
import com.zenvefen.model.Kit;
import com.zenvefen.model.PrepotData;
import com.zenvefen.standin.StandInPlayer;
import java.io.File;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class YmlStorageTest extends ServerTest {
    /** Gives the player's loadout 2 of the gamemode a stone in slot 0 and selects it. */
    private void stoneLoadout(StandInPlayer player, String gamemodeId) {
        // Clearing first makes the stone the only inventory item that Kit.fromPlayer captures, and
        // clearing again afterwards means a later check for the stone can only pass through the
        // saved loadout.
        player.getInventory().clear();
        player.getInventory().setItem(0, new ItemStack(Material.STONE));
        plugin.getPlayerKitManager().setLoadout(player.getUniqueId(), gamemodeId, 2, Kit.fromPlayer(player));
        plugin.getPlayerKitManager().setSelectedSlot(player.getUniqueId(), gamemodeId, 2);
        player.getInventory().clear();
    }

    @Test
    void s2_restartBringsBackGamemodesArenasSpawnAndLoadouts() {
        StandInPlayer admin = server.join("alice", true);
        UUID id = admin.getUniqueId();
        // Its snapshot path is read before restart so the reloaded arena can be compared with it.
        readyArena(admin, "Castle");
        String snapshot = plugin.getArenaManager().getById("castle").getSnapshotPath();
        cmd(admin, "/practiceeditor arenas edit castle");
        admin.getInventory().setItemInMainHand(new ItemStack(Material.COBBLESTONE));
        // Slot 11 of the arena editor, clicked with cobblestone in hand, sets the icon that is
        // read back after restart.
        click(admin, 11);

        cmd(admin, "/practiceeditor gamemodes add NoDebuff");
        admin.getInventory().setItem(0, new ItemStack(Material.DIAMOND_SWORD));
        admin.getInventory().setHelmet(new ItemStack(Material.DIAMOND_HELMET));
        admin.getInventory().setItemInOffHand(new ItemStack(Material.SHIELD));
        admin.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 600, 1));
        // These clicks set up the gamemode in the editor menus. The assertions after restart show
        // what they must leave: castle as the only allowed arena, the flags, and strength prepot
        // at amplifier 1.
        click(admin, 29);
        click(admin, 31);
        click(admin, 0);
        click(admin, 53);
        click(admin, 33);
        click(admin, 10);
        click(admin, 14);
        click(admin, 16);
        click(admin, 12);
        click(admin, 10);
        click(admin, 22);
        click(admin, 26);
        click(admin, 14, ClickType.RIGHT);
        click(admin, 0);
        click(admin, 0, ClickType.RIGHT);
        // The typed 1 is the strength amplifier expected after restart.
        chat(admin, "1");
        admin.teleport(at("world", 10, 70, 20));
        cmd(admin, "/setpracticespawn");
        stoneLoadout(admin, "nodebuff");

        restart();
        Gamemode mode = plugin.getGamemodeManager().getById("nodebuff");
        Kit kit = mode.getKit();
        assertEquals(Material.DIAMOND_SWORD, kit.getContents()[0].getType());
        // Bukkit orders armor from boots to helmet, so index 3 is the helmet.
        assertEquals(Material.DIAMOND_HELMET, kit.getArmor()[3].getType());
        assertEquals(Material.SHIELD, kit.getOffhand().getType());
        assertEquals(PotionEffectType.SPEED, kit.getEffects().get(0).getType());
        // Ids are the lower-cased names, so Castle becomes castle and NoDebuff becomes nodebuff.
        assertEquals(Set.of("castle"), mode.getAllowedArenas());
        assertTrue(mode.isFullSaturation() && mode.isPrepotEnabled() && mode.isHealthDisplay());
        assertTrue(mode.isBlockBreak() && !mode.isOnlyBreakPlaced() && mode.isLootDrops());
        PrepotData strength = mode.getPrepotData(PotionEffectType.STRENGTH);
        assertTrue(strength.isEnabled());
        assertEquals(1, strength.getAmplifier());

        Arena arena = plugin.getArenaManager().getById("castle");
        assertTrue(arena.isEnabled());
        assertEquals(at("arena", 0, 60, 0), arena.getCorner1());
        assertEquals(at("arena", 30, 80, 30), arena.getCorner2());
        assertEquals(at("arena", 25, 64, 25), arena.getSpawn2());
        assertEquals(at("arena", 15, 70, 15), arena.getSpectatorSpawn());
        // Without the non-empty check, the equality would also pass with two empty paths.
        assertFalse(snapshot.isEmpty());
        assertEquals(snapshot, arena.getSnapshotPath());
        assertEquals(Material.COBBLESTONE, arena.getIconItem().getType());
        assertTrue(plugin.getArenaManager().isArenaReady(arena));

        assertEquals(at("world", 10, 70, 20), plugin.getHotbarManager().getSpawnData().getLocation());
        assertEquals(2, plugin.getPlayerKitManager().getSelectedSlot(id, "nodebuff"));
        assertEquals(Material.STONE, plugin.getPlayerKitManager().getLoadout(id, "nodebuff", 2).getContents()[0].getType());
    }

    @Test
    void s5_disableWritesEverything() {
        StandInPlayer admin = server.join("alice", true);
        cmd(admin, "/practiceeditor arenas add Castle");
        cmd(admin, "/practiceeditor gamemodes add NoDebuff");
        click(admin, 13);
        admin.teleport(at("world", 10, 70, 20));
        cmd(admin, "/setpracticespawn");
        cmd(admin, "/settings");
        // Slot 3 of the settings menu turns duel requests off, and that value is read back from
        // settings.yml at the end.
        click(admin, 3);
        stoneLoadout(admin, "nodebuff");
        File folder = plugin.getDataFolder();
        String[] names = {"gamemodes.yml", "arenas.yml", "spawn.yml", "player-kits.yml", "settings.yml"};
        for (String name : names) {
            // delete() returning true proves each file had already been written. With the files
            // gone, whatever is loaded below can only come from the writes made during disable.
            assertTrue(new File(folder, name).delete(), name);
        }

        server.disable(plugin);
        YamlConfiguration[] files = new YamlConfiguration[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = YamlConfiguration.loadConfiguration(new File(folder, names[i]));
        }
        String id = admin.getUniqueId().toString();
        // Each default is the opposite of the expected value, so a missing key fails the assertion
        // instead of passing it.
        assertFalse(files[0].getBoolean("nodebuff.enabled", true), "gamemode disabled in the editor");
        assertTrue(files[1].isConfigurationSection("castle"));
        assertEquals(10.0, files[2].getDouble("location.x"));
        assertEquals(2, files[3].getInt("players." + id + ".nodebuff.selected"));
        assertFalse(files[4].getBoolean(id + ".duelRequests", true));
    }
}
