/*
 * Shows a 9-slot menu with three toggles in slots 3–5: duel requests, party invites and friend
 * requests. A click flips the flag on the player's PlayerSettings object, passes that same object
 * back to the settings manager's update, plays a click sound and opens a new SettingsGui. The new
 * menu redraws from freshly fetched settings, so the icons show the new state.
 */
package com.zenvefen.gui;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.PlayerSettings;
import com.zenvefen.util.GuiUtil;
import com.zenvefen.util.ItemBuilder;
import com.zenvefen.util.SoundUtil;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class SettingsGui extends AbstractGui {

    private final ZenveFenPlugin plugin;

    public SettingsGui(ZenveFenPlugin plugin, Player player) {
        // The title is a literal here, while the other menus read theirs from config.
        super(player, 9, "Settings");
        this.plugin = plugin;
    }

    @Override
    protected void draw(Inventory inventory) {
        fillBackground(GuiUtil.backgroundItem(plugin));
        // Fetched once per draw and shared by all three handlers. Because each click reopens a new
        // menu, the next click works on a freshly fetched object.
        PlayerSettings settings = plugin.getSettingsManager().getSettings(player.getUniqueId());

        setItem(3, buildToggleItem("Duel Requests", settings.isDuelRequests()), e -> {
            settings.setDuelRequests(!settings.isDuelRequests());
            // The flag is flipped on the object first, then the same object is handed to update.
            plugin.getSettingsManager().update(player.getUniqueId(), settings);
            SoundUtil.play(player, plugin, "click");
            new SettingsGui(plugin, player).open();
        });

        setItem(4, buildToggleItem("Party Invites", settings.isPartyInvites()), e -> {
            settings.setPartyInvites(!settings.isPartyInvites());
            plugin.getSettingsManager().update(player.getUniqueId(), settings);
            SoundUtil.play(player, plugin, "click");
            new SettingsGui(plugin, player).open();
        });

        setItem(5, buildToggleItem("Friend Requests", settings.isFriendRequests()), e -> {
            settings.setFriendRequests(!settings.isFriendRequests());
            plugin.getSettingsManager().update(player.getUniqueId(), settings);
            SoundUtil.play(player, plugin, "click");
            new SettingsGui(plugin, player).open();
        });
    }

    /**
     * Gives lime wool with "ON" when enabled and red wool with "OFF" otherwise, under the given
     * name.
     */
    private ItemStack buildToggleItem(String name, boolean enabled) {
        Material mat = enabled ? Material.LIME_WOOL : Material.RED_WOOL;
        String status = enabled ? "&aON" : "&cOFF";
        return new ItemBuilder(mat)
                .name("&f" + name)
                .lore(Arrays.asList(
                        "&7Status: " + status,
                        "&7Click to toggle"
                ))
                .build();
    }
}
