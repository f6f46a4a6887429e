/*
 * Drives arena creation and renaming as an admin through commands, chat prompts and menu clicks,
 * then checks the arena manager, the open menu title and the saved arenas.yml.
 */
package com.zenvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvefen.model.Arena;
import com.zenvefen.standin.StandInPlayer;
import java.io.File;
import java.util.Set;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class AdminArenaTest extends ServerTest {
    @Test
    void a12_createArenaByCommandChatOrButton() {
        StandInPlayer admin = server.join("alice", true);
        // Given a name, the command creates the arena at once and opens its editor; the id is the
        // lowercased name.
        cmd(admin, "/practiceeditor arenas add Castle");
        assertEquals("Castle", plugin.getArenaManager().getById("castle").getDisplayName());
        assertEquals("Edit Arena", title(admin));
        cmd(admin, "/practiceeditor arenas add");
        assertSaw(admin, "Type the arena name in chat.");
        chat(admin, "Big Castle");
        assertEquals("Big Castle", plugin.getArenaManager().getById("bigcastle").getDisplayName());
        assertEquals("Edit Arena", title(admin));

        cmd(admin, "/practiceeditor arenas");
        // Slot 47 of the arena list asks for a name in chat, and an arena made this way returns to
        // the list rather than the editor.
        click(admin, 47);
        // "castle" is already an id, so the new arena gets "castle1" but keeps the display name
        // "Castle".
        chat(admin, "Castle");
        assertEquals("Castle", plugin.getArenaManager().getById("castle1").getDisplayName());
        assertEquals("Arenas", title(admin));
        assertEquals("Castle", name(slot(admin, 2)));
        // The file holds all three arenas keyed by id, with no explicit save step in the test.
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "arenas.yml"));
        assertEquals(Set.of("castle", "bigcastle", "castle1"), saved.getKeys(false));
    }

    @Test
    void a13_arenaNameAndIcon() {
        StandInPlayer admin = server.join("alice", true);
        cmd(admin, "/practiceeditor arenas add Castle");
        Arena arena = plugin.getArenaManager().getById("castle");
        // Slot 10 of the arena editor asks for a new display name in chat, and slot 11 copies the
        // main-hand item as the icon.
        click(admin, 10);
        chat(admin, "Old Castle");
        assertEquals("Old Castle", arena.getDisplayName());
        assertTrue(LobbyTest.lore(slot(admin, 10)).contains("Current: Old Castle"));
        click(admin, 11);
        assertSaw(admin, "Hold a valid item in your main hand.");
        admin.getInventory().setItemInMainHand(new ItemStack(Material.COBBLESTONE));
        click(admin, 11);
        assertEquals(Material.COBBLESTONE, arena.getIconItem().getType());
        cmd(admin, "/practiceeditor arenas");
        assertEquals(Material.COBBLESTONE, slot(admin, 0).getType());
        assertEquals("Old Castle", name(slot(admin, 0)));
    }
}
