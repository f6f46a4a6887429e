/*
 * Opens the settings menu as a player and checks both the wool shown and the stored
 * PlayerSettings: in slots 3 to 5, lime means a request type is allowed and red means it is not,
 * and each click flips one of them. It also covers the config switch that puts /settings behind a
 * permission, and a toggle kept across restart().
 */
package com.zenvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvefen.model.PlayerSettings;
import com.zenvefen.standin.StandInPlayer;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class SettingsTest extends ServerTest {
    @Test
    void st1_settingsMenuTogglesTheThreeRequests() {
        StandInPlayer alice = server.join("alice", false);
        cmd(alice, "/settings");
        assertEquals("Settings", title(alice));
        for (int slot = 3; slot <= 5; slot++) {
            assertEquals(Material.LIME_WOOL, slot(alice, slot).getType());
            click(alice, slot);
            assertEquals(Material.RED_WOOL, slot(alice, slot).getType());
        }
        PlayerSettings settings = plugin.getSettingsManager().getSettings(alice.getUniqueId());
        // The OR is false only when duel requests, party invites and friend requests are all off.
        assertFalse(settings.isDuelRequests() || settings.isPartyInvites() || settings.isFriendRequests());
        click(alice, 3);
        assertEquals(Material.LIME_WOOL, slot(alice, 3).getType());
        assertTrue(plugin.getSettingsManager().getSettings(alice.getUniqueId()).isDuelRequests());
        alice.closeInventory();

        plugin.getConfig().set("settings.command.permission.enabled", true);
        cmd(alice, "/settings");
        assertEquals("Settings", title(alice));
        alice.closeInventory();
        // Removing the node is what makes the next /settings fail, and the title stays Crafting
        // because no menu opens.
        alice.removePermission("practice.settings");
        cmd(alice, "/settings");
        assertSaw(alice, "You don't have permission to do that.");
        assertEquals("Crafting", title(alice));
    }

    @Test
    void s4_toggleSurvivesRestart() {
        StandInPlayer alice = server.join("alice", false);
        cmd(alice, "/settings");
        click(alice, 4);
        alice.closeInventory();
        restart();
        cmd(alice, "/settings");
        // Slot 3 staying lime shows that only the clicked toggle, party invites, came back off.
        assertEquals(Material.LIME_WOOL, slot(alice, 3).getType());
        assertEquals(Material.RED_WOOL, slot(alice, 4).getType());
        assertFalse(plugin.getSettingsManager().getSettings(alice.getUniqueId()).isPartyInvites());
    }
}
