/*
 * Provides an admin editor for one gamemode in a 54-slot menu. Its buttons rename the gamemode,
 * flip its enabled flag, take its icon from the item in the main hand, copy the player's inventory
 * as its kit, and open the arena and settings submenus. Every change is applied directly to the
 * gamemode object and followed by opening a new editor, which redraws the labels from the updated
 * state. Button materials come from config keys under ui.icons, with built-in defaults, and the
 * back button returns to the gamemode list in edit mode on its first page.
 */
package com.zenvefen.gui;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Gamemode;
import com.zenvefen.model.Kit;
import com.zenvefen.util.ConfigUtil;
import com.zenvefen.util.GuiUtil;
import com.zenvefen.util.ItemBuilder;
import com.zenvefen.util.SoundUtil;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class GamemodeEditGui extends AbstractGui {

    private final ZenveFenPlugin plugin;
    private final Gamemode gamemode;

    public GamemodeEditGui(ZenveFenPlugin plugin, Player player, Gamemode gamemode) {
        super(player, 54, plugin.getConfig().getString("ui.titles.gamemode_edit"));
        this.plugin = plugin;
        this.gamemode = gamemode;
    }

    @Override
    protected void draw(Inventory inventory) {
        fillBackground(GuiUtil.backgroundItem(plugin));
        ItemStack name = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.edit_name", Material.NAME_TAG))
                .name("&aEdit Name")
                .lore(Arrays.asList("&7Current: &f" + gamemode.getDisplayName(), "&eClick to edit"))
                .build();

        // The icon and the label both follow the current enabled flag, so the button shows the
        // state that a click will switch away from.
        ItemStack toggle = new ItemBuilder(gamemode.isEnabled()
                ? ConfigUtil.material(plugin, "ui.icons.toggle_enabled", Material.LIME_DYE)
                : ConfigUtil.material(plugin, "ui.icons.toggle_disabled", Material.GRAY_DYE))
                .name(gamemode.isEnabled() ? "&aEnabled" : "&cDisabled")
                .lore(Arrays.asList("&eClick to toggle"))
                .build();

        ItemStack icon = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.set_icon", Material.ITEM_FRAME))
                .name("&aSet Icon From Hand")
                .lore(Arrays.asList("&7Hold item in hand"))
                .build();

        ItemStack kit = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.copy_kit", Material.CHEST))
                .name("&aCopy My Inventory as Kit")
                .lore(Arrays.asList("&7Includes armor and effects"))
                .build();

        ItemStack arenas = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.edit_arenas", Material.OAK_SIGN))
                .name("&aEdit Allowed Arenas")
                .lore(Arrays.asList("&7Toggle arenas"))
                .build();

        ItemStack settings = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.settings", Material.CLOCK))
                .name("&aSettings")
                .lore(Arrays.asList("&7Edit duel rules for this mode"))
                .build();

        ItemStack back = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.back", Material.BARRIER))
                .name("&cBack")
                .build();

        // Buttons sit at 11, 13 and 15 in the second row and at 29, 31 and 33 in the fourth. The
        // back button is centred in the bottom row at 49.
        setItem(11, name, e -> {
            SoundUtil.play(player, plugin, "click");
            // The menu closes so the player can type. The chat input manager passes the typed line
            // to the callback, which stores it as the display name and reopens the editor.
            player.closeInventory();
            plugin.sendMessage(player, "&eType a new display name in chat.");
            plugin.getChatInputManager().prompt(player, input -> {
                gamemode.setDisplayName(input);
                new GamemodeEditGui(plugin, player, gamemode).open();
            });
        });

        setItem(13, toggle, e -> {
            gamemode.setEnabled(!gamemode.isEnabled());
            SoundUtil.play(player, plugin, "success");
            new GamemodeEditGui(plugin, player, gamemode).open();
        });

        setItem(15, icon, e -> {
            ItemStack hand = player.getInventory().getItemInMainHand();
            // An empty hand counts as null or AIR. Either case plays the error sound and leaves
            // the icon unchanged.
            if (hand == null || hand.getType() == Material.AIR) {
                SoundUtil.play(player, plugin, "error");
                plugin.sendMessage(player, "&cHold a valid item in your main hand.");
                return;
            }
            gamemode.setIconItem(hand);
            SoundUtil.play(player, plugin, "success");
            new GamemodeEditGui(plugin, player, gamemode).open();
        });

        setItem(29, kit, e -> {
            gamemode.setKit(Kit.fromPlayer(player));
            SoundUtil.play(player, plugin, "success");
            new GamemodeEditGui(plugin, player, gamemode).open();
        });

        // The back button in ArenaSelectGui reopens this editor, so the two menus form a loop.
        setItem(31, arenas, e -> {
            SoundUtil.play(player, plugin, "click");
            new ArenaSelectGui(plugin, player, gamemode).open();
        });

        setItem(33, settings, e -> {
            SoundUtil.play(player, plugin, "click");
            new GamemodeSettingsGui(plugin, player, gamemode).open();
        });

        setItem(49, back, e -> new GamemodeListGui(plugin, player, GamemodeListGui.Mode.EDIT).open());
    }
}
