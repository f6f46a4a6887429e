/*
 * Exercises the gamemode editor end to end as a player with permission who joins fresh before each
 * test. Each test opens menus by command, clicks slots by number and answers chat prompts, then
 * checks the gamemode model, the open title and item names or lore. The asserted slot numbers are
 * the menu layout the editor must keep, so moving a button means updating these tests.
 */
package com.zenvefen;

import static com.zenvefen.LobbyTest.lore;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvefen.model.Gamemode;
import com.zenvefen.model.Kit;
import com.zenvefen.model.PrepotData;
import com.zenvefen.standin.StandInPlayer;
import java.util.List;
import java.util.Set;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AdminGamemodeTest extends ServerTest {
    private StandInPlayer admin;

    @BeforeEach
    void joinAdmin() {
        admin = server.join("alice", true);
    }

    /** Creates the gamemode by command, which leaves its editor open. */
    private Gamemode create(String name) {
        // The id is the lowercased name, so the lookup finds the gamemode when no earlier one
        // already holds that id.
        cmd(admin, "/practiceeditor gamemodes add " + name);
        return plugin.getGamemodeManager().getById(name.toLowerCase());
    }

    @Test
    void a1_adminMenu() {
        cmd(admin, "/practiceeditor");
        assertEquals("Practice Editor", title(admin));
        // The admin menu puts gamemodes, arenas and spawn on slots 11, 13 and 15.
        assertEquals(List.of("Gamemodes", "Arenas", "Set Practice Spawn"),
                List.of(name(slot(admin, 11)), name(slot(admin, 13)), name(slot(admin, 15))));
        click(admin, 11);
        assertEquals("Gamemodes", title(admin));

        StandInPlayer bob = server.join("bob", false);
        cmd(bob, "/practiceeditor");
        assertSaw(bob, "You don't have permission to do that.");
        assertNotEquals("Practice Editor", title(bob));
    }

    @Test
    void a2_practiceSpawnByCommandAndButton() {
        admin.teleport(at("world", 10, 70, 20));
        // The spawn is taken from the player's current location, world included.
        cmd(admin, "/setpracticespawn");
        assertSaw(admin, "Practice spawn set.");
        assertEquals(at("world", 10, 70, 20), plugin.getHotbarManager().getSpawnData().getLocation());

        admin.teleport(at("arena", 1, 65, 2));
        admin.clearMessages();
        cmd(admin, "/practiceeditor");
        // Slot 15 of the admin menu does the same as /setpracticespawn.
        click(admin, 15);
        assertSaw(admin, "Practice spawn set.");
        assertEquals(at("arena", 1, 65, 2), plugin.getHotbarManager().getSpawnData().getLocation());

        StandInPlayer bob = server.join("bob", false);
        cmd(bob, "/setpracticespawn");
        assertSaw(bob, "You don't have permission to do that.");
        assertEquals(at("arena", 1, 65, 2), plugin.getHotbarManager().getSpawnData().getLocation());
    }

    @Test
    void a3_createGamemodeByCommandChatOrButton() {
        assertEquals("NoDebuff", create("NoDebuff").getDisplayName());
        assertEquals("Edit Gamemode", title(admin));

        cmd(admin, "/practiceeditor gamemodes add");
        assertSaw(admin, "Type the gamemode name in chat.");
        // "nodebuff" is taken, so a second "No Debuff" gets the suffix 1; the space is dropped
        // from the id but kept in the display name.
        chat(admin, "No Debuff");
        assertEquals("No Debuff", plugin.getGamemodeManager().getById("nodebuff1").getDisplayName());
        assertEquals("Edit Gamemode", title(admin));
        cmd(admin, "/practiceeditor gamemodes add");
        // A blank name falls back to "mode" for both id and display name.
        chat(admin, "   ");
        assertEquals("mode", plugin.getGamemodeManager().getById("mode").getDisplayName());

        cmd(admin, "/practiceeditor gamemodes");
        // Creating from slot 47 of the list returns to the list, where the new mode shows on slot
        // 3, after the three made before it.
        click(admin, 47);
        chat(admin, "Sumo");
        assertEquals("Sumo", plugin.getGamemodeManager().getById("sumo").getDisplayName());
        assertEquals("Gamemodes", title(admin));
        assertEquals("Sumo", name(slot(admin, 3)));
    }

    @Test
    void a4_pagedListsWithModesAndBack() {
        // 46 modes overflow a 45-slot page by one: page one shows m0 to m44 in slots 0 to 44, and
        // m45 moves alone to page two.
        for (int i = 0; i < 46; i++) {
            create("m" + i);
        }
        cmd(admin, "/practiceeditor gamemodes");
        assertEquals("m44", name(slot(admin, 44)));
        assertEquals("Next Page", name(slot(admin, 52)));
        assertFalse(name(slot(admin, 51)).contains("Previous"));
        click(admin, 52);
        assertEquals("m45", name(slot(admin, 0)));
        // Empty list slots hold a filler item whose name is one space.
        assertEquals(" ", name(slot(admin, 1)));
        assertEquals("Previous Page", name(slot(admin, 51)));

        // Slot 46 switches the list to delete mode, which adds "Click to delete" to each entry's
        // lore.
        click(admin, 46);
        assertTrue(lore(slot(admin, 0)).contains("Click to delete"));
        click(admin, 0);
        assertEquals("Are you sure you want to delete?", title(admin));
        // Slot 15 of the confirm menu cancels; nothing is deleted and the list reopens on page
        // two, not page one.
        click(admin, 15);
        assertEquals("m45", name(slot(admin, 0)), "cancel returns to the same page");
        assertEquals(46, plugin.getGamemodeManager().getAll().size());
        // Slot 45 switches back to edit mode, where clicking an entry opens its editor.
        click(admin, 45);
        click(admin, 0);
        assertEquals("Edit Gamemode", title(admin));

        // The remove subcommand without a name opens the list already in delete mode.
        cmd(admin, "/practiceeditor gamemodes remove");
        assertTrue(lore(slot(admin, 0)).contains("Click to delete"));
        // Slot 53 leads back to the admin menu from either list.
        click(admin, 53);
        assertEquals("Practice Editor", title(admin));
        cmd(admin, "/practiceeditor arenas remove");
        assertEquals("Arenas", title(admin));
        assertTrue(lore(slot(admin, 46)).contains("Selected"));
        click(admin, 53);
        assertEquals("Practice Editor", title(admin));
    }

    @Test
    void a5_editGamemodeNameEnabledIcon() {
        Gamemode mode = create("NoDebuff");
        // Editor slots: 11 renames by chat, 13 toggles enabled, 15 takes the icon from the main
        // hand.
        click(admin, 11);
        chat(admin, "Classic");
        assertEquals("Classic", mode.getDisplayName());
        assertTrue(lore(slot(admin, 11)).contains("Current: Classic"));
        click(admin, 13);
        // A new gamemode starts enabled, so one click turns it off.
        assertFalse(mode.isEnabled());
        assertEquals("Disabled", name(slot(admin, 13)));
        click(admin, 15);
        assertSaw(admin, "Hold a valid item in your main hand.");
        admin.getInventory().setItemInMainHand(new ItemStack(Material.GOLDEN_APPLE));
        click(admin, 15);
        assertEquals(Material.GOLDEN_APPLE, mode.getIconItem().getType());

        // The edit command finds the gamemode under its new name.
        cmd(admin, "/practiceeditor gamemodes edit classic");
        assertEquals("Edit Gamemode", title(admin));
        admin.closeInventory();
        cmd(admin, "/practiceeditor gamemodes edit nope");
        assertSaw(admin, "Gamemode not found.");
        assertNotEquals("Edit Gamemode", title(admin));
    }

    @Test
    void a6_kitFromInventory() {
        Gamemode mode = create("NoDebuff");
        admin.getInventory().setItem(0, new ItemStack(Material.DIAMOND_SWORD));
        admin.getInventory().setItem(8, new ItemStack(Material.GOLDEN_APPLE, 16));
        admin.getInventory().setHelmet(new ItemStack(Material.DIAMOND_HELMET));
        admin.getInventory().setItemInOffHand(new ItemStack(Material.SHIELD));
        admin.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 600, 1));
        // Slot 29 copies the whole inventory into the kit: storage by slot index, armour with the
        // helmet at index 3, the off-hand, and active effects with their amplifier.
        click(admin, 29);
        Kit kit = mode.getKit();
        assertEquals(Material.DIAMOND_SWORD, kit.getContents()[0].getType());
        // Comparing whole stacks checks the amount of 16 as well as the material.
        assertEquals(new ItemStack(Material.GOLDEN_APPLE, 16), kit.getContents()[8]);
        assertEquals(Material.DIAMOND_HELMET, kit.getArmor()[3].getType());
        assertEquals(Material.SHIELD, kit.getOffhand().getType());
        assertEquals(PotionEffectType.SPEED, kit.getEffects().get(0).getType());
        assertEquals(1, kit.getEffects().get(0).getAmplifier());
    }

    @Test
    void a7_allowedArenas() {
        // Castle is made ready while Pit is only added, so Pit appears on slot 1 of the Allowed
        // Arenas menu.
        readyArena(admin, "Castle");
        cmd(admin, "/practiceeditor arenas add Pit");
        Gamemode mode = create("NoDebuff");
        click(admin, 31);
        assertEquals("Allowed Arenas", title(admin));
        // Gray wool marks an arena that is not allowed and lime wool one that is; each click
        // toggles it.
        assertEquals(Material.GRAY_WOOL, slot(admin, 1).getType());
        click(admin, 1);
        assertEquals(Set.of("pit"), mode.getAllowedArenas());
        assertEquals(Material.LIME_WOOL, slot(admin, 1).getType());
        // With only Pit allowed no arena can be found, because Pit is not ready.
        assertNull(plugin.getArenaManager().findAvailableArena(mode), "only the unready Pit is allowed");
        click(admin, 1);
        assertEquals(Set.of(), mode.getAllowedArenas());
        // An empty allowed set lets every arena count, so the ready Castle is found.
        assertEquals("castle", plugin.getArenaManager().findAvailableArena(mode).getId(), "none selected means all");
        click(admin, 53);
        assertEquals("Edit Gamemode", title(admin));
    }

    @Test
    void a8_gamemodeSettings() {
        Gamemode mode = create("NoDebuff");
        click(admin, 33);
        assertEquals("Gamemode Settings", title(admin));
        // One click each on slots 10, 14 and 16 turns on full saturation, prepots and the health
        // display, so all three start off.
        click(admin, 10);
        click(admin, 14);
        click(admin, 16);
        assertTrue(mode.isFullSaturation() && mode.isPrepotEnabled() && mode.isHealthDisplay());
        assertTrue(lore(slot(admin, 14)).startsWith("Enabled"));
        click(admin, 14);
        assertFalse(mode.isPrepotEnabled());
        // Slot 14 thus carries two actions chosen by click type.
        click(admin, 14, ClickType.RIGHT);
        assertEquals("Prepots", title(admin));
        assertFalse(mode.isPrepotEnabled(), "right click opens the editor only");
    }

    @Test
    void a9_rules() {
        Gamemode mode = create("NoDebuff");
        click(admin, 33);
        click(admin, 12);
        assertEquals("Gamemode Rules", title(admin));
        // A new gamemode allows breaking only placed blocks and no other breaking.
        assertTrue(mode.isOnlyBreakPlaced() && !mode.isBlockBreak());
        // Slot 10 and slot 16 exclude each other: turning one on turns the other off.
        click(admin, 10);
        assertTrue(mode.isBlockBreak());
        assertFalse(mode.isOnlyBreakPlaced(), "breaking clears only-break-placed");
        click(admin, 16);
        assertTrue(mode.isOnlyBreakPlaced());
        assertFalse(mode.isBlockBreak(), "only-break-placed clears breaking");
        assertEquals(Material.RED_WOOL, slot(admin, 10).getType());
        click(admin, 12);
        click(admin, 14);
        // One click each on slots 12, 14 and 22 leaves block place and natural regen off and loot
        // drops on.
        click(admin, 22);
        assertFalse(mode.isBlockPlace());
        assertFalse(mode.isNaturalRegen());
        assertTrue(mode.isLootDrops());
        click(admin, 26);
        assertEquals("Gamemode Settings", title(admin));
    }

    @Test
    void a10_prepots() {
        Gamemode mode = create("NoDebuff");
        click(admin, 33);
        click(admin, 14, ClickType.RIGHT);
        PrepotData strength = mode.getPrepotData(PotionEffectType.STRENGTH);
        // Slot 0 of the Prepots menu holds the strength entry, and a left click enables it.
        click(admin, 0);
        assertTrue(strength.isEnabled());
        // Right click asks in chat for the amplifier and shift-right for the duration in seconds;
        // each answer reopens the Prepots menu.
        click(admin, 0, ClickType.RIGHT);
        chat(admin, "2");
        click(admin, 0, ClickType.SHIFT_RIGHT);
        chat(admin, "30");
        assertEquals("Prepots", title(admin));
        assertEquals(2, strength.getAmplifier());
        assertEquals(30, strength.getDurationSeconds());
        // Amplifier and duration must appear as consecutive lore lines.
        assertTrue(lore(slot(admin, 0)).contains("Amplifier: 2\nDuration: 30s"), lore(slot(admin, 0)));
        click(admin, 0, ClickType.RIGHT);
        // Text that is not a number prints a warning, keeps the old amplifier and still returns to
        // the menu.
        chat(admin, "abc");
        assertSaw(admin, "Invalid number.");
        assertEquals("Prepots", title(admin));
        assertEquals(2, strength.getAmplifier());
    }

    @Test
    void a11_removeGamemodeByCommandOrList() {
        create("NoDebuff");
        create("Sumo");
        // Removing by name asks for confirmation first, and slot 11 of the confirm menu deletes.
        cmd(admin, "/practiceeditor gamemodes remove nodebuff");
        assertEquals("Are you sure you want to delete?", title(admin));
        click(admin, 11);
        assertSaw(admin, "Gamemode removed.");
        assertNull(plugin.getGamemodeManager().getById("nodebuff"));
        assertEquals("Gamemodes", title(admin));
        // The list shown after a deletion stays in delete mode, so clicking slot 0 and confirming
        // removes the remaining Sumo.
        click(admin, 0);
        click(admin, 11);
        assertEquals(List.of(), plugin.getGamemodeManager().getAll());
        cmd(admin, "/practiceeditor gamemodes remove nope");
        assertSaw(admin, "Gamemode not found.");
    }
}
