/*
 * Shows a 27-slot settings menu for one Gamemode with three direct toggles (full saturation,
 * prepot, health display) and links to the rules and prepot sub-menus. Toggle handlers flip the
 * flag on the shared Gamemode, play "success" and open a new GamemodeSettingsGui so the lore shows
 * the new state. Navigation handlers play "click" and pass the same Gamemode to GamemodeRulesGui
 * or PrepotEditGui. Back leads to GamemodeEditGui.
 */
package com.zenvefen.gui;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Gamemode;
import com.zenvefen.util.ConfigUtil;
import com.zenvefen.util.GuiUtil;
import com.zenvefen.util.ItemBuilder;
import com.zenvefen.util.SoundUtil;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class GamemodeSettingsGui extends AbstractGui {
    private final ZenveFenPlugin plugin;
    private final Gamemode gamemode;

    public GamemodeSettingsGui(ZenveFenPlugin plugin, Player player, Gamemode gamemode) {
        super(player, 27, plugin.getConfig().getString("ui.titles.gamemode_settings"));
        this.plugin = plugin;
        this.gamemode = gamemode;
    }

    @Override
    protected void draw(Inventory inventory) {
        fillBackground(GuiUtil.backgroundItem(plugin));
        // The icon material comes from ConfigUtil.material under a ui.icons key, with GOLDEN_APPLE
        // passed as the fallback. The other icons follow the same pattern.
        ItemStack saturation = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.full_saturation", Material.GOLDEN_APPLE))
            .name("&aFull Saturation")
            .lore(Arrays.asList(gamemode.isFullSaturation() ? "&aEnabled" : "&cDisabled", "&eClick to toggle"))
            .build();
        ItemStack rules = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.rules", Material.BOOK))
            .name("&aRules")
            .lore(Arrays.asList("&7Edit rule toggles"))
            .build();
        // The lore advertises two click modes, which the handler at slot 14 separates by click
        // type.
        ItemStack prepot = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.prepot", Material.SPLASH_POTION))
            .name("&aPrepot")
            .lore(Arrays.asList(gamemode.isPrepotEnabled() ? "&aEnabled" : "&cDisabled", "&eLeft click to toggle", "&eRight click to edit"))
            .build();
        ItemStack healthDisplay = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.health_display", Material.REDSTONE))
            .name("&aHealth Display")
            .lore(Arrays.asList(gamemode.isHealthDisplay() ? "&aEnabled" : "&cDisabled", "&eClick to toggle"))
            .build();
        ItemStack back = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.back", Material.BARRIER))
            .name("&cBack")
            .build();

        setItem(10, saturation, e -> {
            gamemode.setFullSaturation(!gamemode.isFullSaturation());
            SoundUtil.play(player, plugin, "success");
            new GamemodeSettingsGui(plugin, player, gamemode).open();
        });
        setItem(12, rules, e -> {
            SoundUtil.play(player, plugin, "click");
            new GamemodeRulesGui(plugin, player, gamemode).open();
        });
        setItem(14, prepot, e -> {
            // Only right clicks open the editor. Every other click type, including shift-left,
            // falls to the toggle branch.
            if (e.isRightClick()) {
                SoundUtil.play(player, plugin, "click");
                new PrepotEditGui(plugin, player, gamemode).open();
            } else {
                // The toggle reopens this menu instead of the editor, so the Enabled/Disabled lore
                // is redrawn.
                gamemode.setPrepotEnabled(!gamemode.isPrepotEnabled());
                SoundUtil.play(player, plugin, "success");
                new GamemodeSettingsGui(plugin, player, gamemode).open();
            }
        });
        setItem(16, healthDisplay, e -> {
            gamemode.setHealthDisplay(!gamemode.isHealthDisplay());
            SoundUtil.play(player, plugin, "success");
            new GamemodeSettingsGui(plugin, player, gamemode).open();
        });
        // Back opens GamemodeEditGui for the same Gamemode instead of closing the inventory, and
        // plays no sound.
        setItem(22, back, e -> new GamemodeEditGui(plugin, player, gamemode).open());
    }
}
