/*
 * Builds the 27-slot admin menu with three buttons: slots 11 and 13 open the gamemode and arena
 * lists in EDIT mode, and slot 15 stores the admin's current location as the practice spawn. Icon
 * materials are read from config keys, each with a built-in material passed as the default, and
 * the remaining slots get the background item.
 */
package com.zenvefen.gui;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.SpawnData;
import com.zenvefen.util.ConfigUtil;
import com.zenvefen.util.GuiUtil;
import com.zenvefen.util.ItemBuilder;
import com.zenvefen.util.SoundUtil;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MainAdminGui extends AbstractGui {
    private final ZenveFenPlugin plugin;

    public MainAdminGui(ZenveFenPlugin plugin, Player player) {
        super(player, 27, plugin.getConfig().getString("ui.titles.admin"));
        this.plugin = plugin;
    }

    @Override
    protected void draw(Inventory inventory) {
        fillBackground(GuiUtil.backgroundItem(plugin));
        // The icon material is resolved by ConfigUtil.material from ui.icons.admin_gamemodes with
        // DIAMOND_SWORD as the default argument; the arena and spawn icons follow the same
        // pattern.
        ItemStack modes = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.admin_gamemodes", Material.DIAMOND_SWORD))
                .name("&aGamemodes")
                .lore(Arrays.asList("&7Add, edit, or remove gamemodes"))
                .build();
        ItemStack arenas = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.admin_arenas", Material.GRASS_BLOCK))
                .name("&aArenas")
                .lore(Arrays.asList("&7Add, edit, or remove arenas"))
                .build();
        ItemStack spawn = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.admin_spawn", Material.RESPAWN_ANCHOR))
                .name("&aSet Practice Spawn")
                .lore(Arrays.asList("&7Click to set current location"))
                .build();

        setItem(11, modes, e -> {
            SoundUtil.play(player, plugin, "click");
            new GamemodeListGui(plugin, player, GamemodeListGui.Mode.EDIT).open();
        });
        setItem(13, arenas, e -> {
            SoundUtil.play(player, plugin, "click");
            new ArenaListGui(plugin, player, ArenaListGui.Mode.EDIT).open();
        });
        // The spawn is taken from the player's location at click time and handed to the hotbar
        // manager as a new SpawnData, followed by a confirmation message.
        setItem(15, spawn, e -> {
            SoundUtil.play(player, plugin, "success");
            plugin.getHotbarManager().setSpawnData(new SpawnData(player.getLocation()));
            plugin.sendMessage(player, "&aPractice spawn set.");
        });
    }
}
