/*
 * Shows a 27-slot menu of five on/off rule switches for one Gamemode and flips the matching flag
 * when a switch is clicked. draw reads each flag to choose lime or red wool and the
 * Enabled/Disabled lore, then binds a click handler to the slot. Each handler changes the shared
 * Gamemode object in place, plays the "success" sound and opens a new GamemodeRulesGui, so the
 * icons are rebuilt from the changed state. The back slot hands the same Gamemode instance to
 * GamemodeSettingsGui, so edits made here show there too.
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

public class GamemodeRulesGui extends AbstractGui {
    private final ZenveFenPlugin plugin;
    /**
     * Held by reference and mutated directly; every menu opened from here receives this same
     * instance.
     */
    private final Gamemode gamemode;

    public GamemodeRulesGui(ZenveFenPlugin plugin, Player player, Gamemode gamemode) {
        // The title is read from ui.titles.gamemode_rules with no default, unlike the kit editor
        // menus, which pass a fallback.
        super(player, 27, plugin.getConfig().getString("ui.titles.gamemode_rules"));
        this.plugin = plugin;
        this.gamemode = gamemode;
    }

    @Override
    protected void draw(Inventory inventory) {
        fillBackground(GuiUtil.backgroundItem(plugin));
        // Material and lore are both fixed from the flag at draw time; for example, isBlockBreak
        // true gives LIME_WOOL with "&aEnabled". The icon does not change by itself after a click,
        // which is why every handler reopens the menu.
        ItemStack breakToggle = new ItemBuilder(gamemode.isBlockBreak() ? Material.LIME_WOOL : Material.RED_WOOL)
                .name("&aBlock Breaking")
                .lore(Arrays.asList(gamemode.isBlockBreak() ? "&aEnabled" : "&cDisabled", "&eClick to toggle"))
                .build();
        ItemStack placeToggle = new ItemBuilder(gamemode.isBlockPlace() ? Material.LIME_WOOL : Material.RED_WOOL)
                .name("&aBlock Placing")
                .lore(Arrays.asList(gamemode.isBlockPlace() ? "&aEnabled" : "&cDisabled", "&eClick to toggle"))
                .build();
        ItemStack regenToggle = new ItemBuilder(gamemode.isNaturalRegen() ? Material.LIME_WOOL : Material.RED_WOOL)
                .name("&aNatural Regeneration")
                .lore(Arrays.asList(gamemode.isNaturalRegen() ? "&aEnabled" : "&cDisabled", "&eClick to toggle"))
                .build();
        // This flag is separate from block breaking, but the block-break handler below changes it.
        // Example: with breaking off and only-placed on, a click on slot 10 sets breaking true and
        // only-placed false, so both icons change on the redraw.
        ItemStack onlyPlacedToggle = new ItemBuilder(gamemode.isOnlyBreakPlaced() ? Material.LIME_WOOL : Material.RED_WOOL)
                .name("&aOnly Break Placed Blocks")
                .lore(Arrays.asList(gamemode.isOnlyBreakPlaced() ? "&aEnabled" : "&cDisabled", "&eClick to toggle"))
                .build();
        ItemStack lootToggle = new ItemBuilder(gamemode.isLootDrops() ? Material.LIME_WOOL : Material.RED_WOOL)
                .name("&aLoot Drops")
                .lore(Arrays.asList(gamemode.isLootDrops() ? "&aEnabled" : "&cDisabled", "&eClick to toggle"))
                .build();
        ItemStack back = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.back", Material.BARRIER))
                .name("&cBack")
                .build();

        // Slots 10, 12, 14 and 16 sit in the middle row of the 27-slot grid, 22 is the middle of
        // the bottom row and 26 is the bottom-right corner.
        setItem(10, breakToggle, e -> {
            // The new value is computed once and reused, so the side effect on only-placed follows
            // the value just set.
            boolean value = !gamemode.isBlockBreak();
            gamemode.setBlockBreak(value);
            // Enabling full block breaking clears the placed-blocks-only restriction
            if (value) {
                gamemode.setOnlyBreakPlaced(false);
            }
            SoundUtil.play(player, plugin, "success");
            // Reopening builds a fresh instance whose draw reads the updated flags.
            new GamemodeRulesGui(plugin, player, gamemode).open();
        });
        setItem(12, placeToggle, e -> {
            gamemode.setBlockPlace(!gamemode.isBlockPlace());
            SoundUtil.play(player, plugin, "success");
            new GamemodeRulesGui(plugin, player, gamemode).open();
        });
        setItem(14, regenToggle, e -> {
            gamemode.setNaturalRegen(!gamemode.isNaturalRegen());
            SoundUtil.play(player, plugin, "success");
            new GamemodeRulesGui(plugin, player, gamemode).open();
        });
        setItem(16, onlyPlacedToggle, e -> {
            // Turning this on does not touch block breaking, so both flags can be enabled at the
            // same time.
            gamemode.setOnlyBreakPlaced(!gamemode.isOnlyBreakPlaced());
            SoundUtil.play(player, plugin, "success");
            new GamemodeRulesGui(plugin, player, gamemode).open();
        });
        setItem(22, lootToggle, e -> {
            gamemode.setLootDrops(!gamemode.isLootDrops());
            SoundUtil.play(player, plugin, "success");
            new GamemodeRulesGui(plugin, player, gamemode).open();
        });
        // Back plays no sound, unlike the toggle handlers.
        setItem(26, back, e -> new GamemodeSettingsGui(plugin, player, gamemode).open());
    }
}
