/*
 * Runs two commands end to end on the shared duel setup. /kiteditor must mask the player's own
 * inventory and refuse during a match. /zenvefen reload must reread config.yml from disk while
 * friends and parties stay off and friendships are dropped.
 */
package com.zenvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CommandsTest extends DuelTestBase {
    @Test
    void k1_kitEditorMasksTheInventory() {
        alice.getInventory().setItem(0, new ItemStack(Material.GOLDEN_APPLE));
        cmd(alice, "/kiteditor");
        assertEquals("Kit Editor", title(alice));
        assertEquals("NoDebuff", name(slot(alice, 0)));
        // Every inventory slot holds a red pane, so the golden apple in slot 0 is hidden while the
        // editor is open.
        assertTrue(Arrays.stream(alice.getInventory().getContents())
                .allMatch(item -> item != null && item.getType() == Material.RED_STAINED_GLASS_PANE));
        alice.closeInventory();

        duel(alice, bob);
        cmd(alice, "/kiteditor");
        assertSaw(alice, "You cannot edit kits while in a match.");
        // "Crafting" is the title of the player's own inventory view, which means no editor menu
        // opened.
        assertEquals("Crafting", title(alice));
        assertFalse(plugin.getKitEditorSessionManager().isInSession(alice));
    }

    @Test
    void s6_reloadRereadsConfigAndKeepsSocialOff() throws Exception {
        File file = new File(plugin.getDataFolder(), "config.yml");
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        // The file itself turns both social features on, yet after the reload the live config
        // still reads parties as off.
        assertTrue(yml.getBoolean("features.friends.enabled") && yml.getBoolean("features.parties.enabled"));
        yml.set("messages.no-permission", "&cNope.");
        yml.save(file);
        plugin.getFriendManager().addFriend(alice.getUniqueId(), bob.getUniqueId());

        cmd(alice, "/zenvefen reload");
        // Without permission the default message is shown and nothing is reloaded, so the
        // friendship survives until the admin's reload.
        assertSaw(alice, "You don't have permission to do that.");
        assertTrue(plugin.getFriendManager().areFriends(alice.getUniqueId(), bob.getUniqueId()));
        cmd(admin, "/zenvefen reload");
        assertSaw(admin, "Config reloaded.");
        cmd(alice, "/zenvefen reload");
        // The edited message now appears, which proves the file was reread; its colour code is not
        // part of the checked text.
        assertSaw(alice, "Nope.");
        assertFalse(plugin.getConfig().getBoolean("features.parties.enabled"));
        assertFalse(plugin.getFriendManager().areFriends(alice.getUniqueId(), bob.getUniqueId()));
        cmd(alice, "/friend list");
        assertSaw(alice, "Friends are disabled on this server.");
        assertEquals(List.of("reload"), server.tabComplete(admin, "/zenvefen re"));
    }
}
