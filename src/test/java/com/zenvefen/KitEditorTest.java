/*
 * Exercises the per-player kit editor for the NoDebuff gamemode. An admin first stores a kit of an
 * iron sword, helmet and boots through the gamemode editor. A player then opens /kiteditor, picks
 * a loadout book in the Kit Loadouts menu and rearranges items in an Edit Kit layout by clicking a
 * source slot and then a target slot. Saved loadouts are read back from the player kit manager by
 * number 1 to 3, and the last test checks that a match hands out the selected loadout, or the
 * gamemode's kit when there is none.
 */
package com.zenvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvefen.model.Kit;
import com.zenvefen.standin.StandInPlayer;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class KitEditorTest extends ServerTest {
    /**
     * The pane that marks an empty slot in the Edit Kit layout.
     */
    private static final Material EMPTY = Material.LIGHT_GRAY_STAINED_GLASS_PANE;

    /** An admin and the NoDebuff kit: an iron sword in slot 0, an iron helmet and diamond boots. */
    private StandInPlayer armouredMode() {
        StandInPlayer admin = server.join("alice", true);
        gamemode(admin, "NoDebuff");
        cmd(admin, "/practiceeditor gamemodes edit nodebuff");
        admin.getInventory().setItem(0, new ItemStack(Material.IRON_SWORD));
        admin.getInventory().setHelmet(new ItemStack(Material.IRON_HELMET));
        admin.getInventory().setBoots(new ItemStack(Material.DIAMOND_BOOTS));
        // Button 29 stores the admin's current inventory as the gamemode's kit; clearing
        // afterwards leaves the admin holding none of it.
        click(admin, 29);
        admin.closeInventory();
        admin.getInventory().clear();
        return admin;
    }

    /** /kiteditor, then the first gamemode's loadout menu. */
    private void openLoadouts(StandInPlayer player) {
        cmd(player, "/kiteditor");
        // Button 0 of /kiteditor opens the loadouts of the first gamemode.
        click(player, 0);
        assertEquals("Kit Loadouts", title(player));
    }

    /** Opens the layout of a loadout book, moves the sword from slot 0 to slot 5 and saves. */
    private void saveSwordInSlot5(StandInPlayer player, int book) {
        // A right click opens the book's layout, click 0 picks up the sword, click 5 drops it
        // there, and button 51 saves and returns to the loadout menu.
        click(player, book, ClickType.RIGHT);
        click(player, 0);
        click(player, 5);
        click(player, 51);
    }

    /** A stored or given item of that type, without the editor's swap lore and glint. */
    private static void assertItem(Material type, ItemStack item, String message) {
        // Checking for null in the type comparison lets a missing item fail on this message
        // instead of throwing when its meta is read.
        assertEquals(type, item == null ? null : item.getType(), message);
        assertNull(item.getItemMeta().getLore(), message);
        assertFalse(item.getItemMeta().hasEnchants(), message);
    }

    private Kit loadout(StandInPlayer player, int slot) {
        // The slot is the loadout number from 1 to 3, and null means that loadout was never saved.
        return plugin.getPlayerKitManager().getLoadout(player.getUniqueId(), "nodebuff", slot);
    }

    @Test
    void k2_loadoutMenuSelectsOrEdits() {
        armouredMode();
        StandInPlayer bob = server.join("bob", false);
        openLoadouts(bob);
        for (int i = 1; i <= 3; i++) {
            // The books sit on every other slot from 11: loadout i is at 9 + 2 * i, so loadouts 1,
            // 2 and 3 are at 11, 13 and 15.
            assertEquals("Inventory " + i, name(slot(bob, 9 + 2 * i)));
        }
        // A left click selects loadout 2 without opening it.
        click(bob, 13);
        assertEquals(2, plugin.getPlayerKitManager().getSelectedSlot(bob.getUniqueId(), "nodebuff"));
        assertTrue(slot(bob, 13).getItemMeta().hasEnchants(), "the selected book glows");
        assertFalse(slot(bob, 11).getItemMeta().hasEnchants());

        saveSwordInSlot5(bob, 15);
        assertItem(Material.IRON_SWORD, loadout(bob, 3).getContents()[5], "right click edits loadout 3");
        // Editing loadout 3 neither saves loadout 2 nor changes the selection.
        assertNull(loadout(bob, 2));
        assertEquals(2, plugin.getPlayerKitManager().getSelectedSlot(bob.getUniqueId(), "nodebuff"));
        assertTrue(slot(bob, 15).getItemMeta().getLore().get(0).contains("Loadout saved"));
    }

    @Test
    void k3_layoutSwapsAndArmourSlotsTakeOnlyMatchingArmour() {
        armouredMode();
        StandInPlayer bob = server.join("bob", false);
        openLoadouts(bob);
        click(bob, 11, ClickType.RIGHT);
        assertEquals("Edit Kit", title(bob));
        assertEquals(Material.IRON_SWORD, slot(bob, 0).getType());
        // Armour runs from helmet at 45 down to boots at 48, so 46 is the chestplate slot.
        assertEquals(Material.IRON_HELMET, slot(bob, 45).getType());
        assertEquals(Material.DIAMOND_BOOTS, slot(bob, 48).getType());

        // The helmet and chestplate slots both refuse the sword, and the sword stays selected for
        // the drop on slot 5.
        click(bob, 0);
        click(bob, 45);
        click(bob, 46);
        assertEquals(Material.IRON_HELMET, slot(bob, 45).getType(), "a sword is no helmet");
        assertEquals(EMPTY, slot(bob, 46).getType(), "a sword is no chestplate");
        click(bob, 5);
        assertEquals(Material.IRON_SWORD, slot(bob, 5).getType(), "the selection stayed");
        assertEquals(EMPTY, slot(bob, 0).getType());

        click(bob, 51);
        assertEquals("Kit Loadouts", title(bob));
        Kit kit = loadout(bob, 1);
        assertItem(Material.IRON_SWORD, kit.getContents()[5], "stored without the swap lore");
        assertNull(kit.getContents()[0]);
        // The stored armour array runs the other way, boots at index 0 to helmet at index 3.
        assertItem(Material.IRON_HELMET, kit.getArmor()[3], "helmet last");
        assertItem(Material.DIAMOND_BOOTS, kit.getArmor()[0], "boots first");
    }

    @Test
    void k4_revertToDefaultAndCancel() {
        armouredMode();
        StandInPlayer bob = server.join("bob", false);
        openLoadouts(bob);
        saveSwordInSlot5(bob, 11);
        click(bob, 11, ClickType.RIGHT);
        assertEquals(Material.IRON_SWORD, slot(bob, 5).getType());

        // Button 52 resets the layout to the gamemode kit, putting the sword back at slot 0;
        // button 53 then leaves without saving.
        click(bob, 52);
        assertEquals(Material.IRON_SWORD, slot(bob, 0).getType());
        assertEquals(EMPTY, slot(bob, 5).getType());
        click(bob, 53);
        assertEquals("Kit Loadouts", title(bob));
        assertItem(Material.IRON_SWORD, loadout(bob, 1).getContents()[5], "Cancel keeps the saved loadout");
    }

    @Test
    void k6_duelUsesSelectedLoadoutElseGamemodeKit() {
        StandInPlayer admin = armouredMode();
        readyArena(admin, "Castle");
        StandInPlayer bob = server.join("bob", false);
        StandInPlayer carol = server.join("carol", false);
        // Queued, bob is still in the editor when the match starts: the kit stands.
        queue(bob);
        openLoadouts(bob);
        saveSwordInSlot5(bob, 13);
        click(bob, 13);
        queue(carol);
        // The 41 ticks let the queue pair bob with carol and start the match.
        server.tick(41);
        assertTrue(plugin.getMatchManager().isInMatch(bob));

        assertItem(Material.IRON_SWORD, bob.getInventory().getItem(5), "bob's selected loadout 2");
        assertNull(bob.getInventory().getItem(0));
        // bob's loadout was saved from a layout that still held the kit's helmet, so his match
        // inventory has it too.
        assertItem(Material.IRON_HELMET, bob.getInventory().getHelmet(), "bob's helmet");
        assertItem(Material.IRON_SWORD, carol.getInventory().getItem(0), "carol has no loadout: the kit");
        assertItem(Material.DIAMOND_BOOTS, carol.getInventory().getBoots(), "carol's boots");
    }
}
