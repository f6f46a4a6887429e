/*
 * Shows a paged admin list of all gamemodes, with up to 45 icons per page and a control row at
 * slots 45 to 53. A Mode value decides what clicking an icon does: EDIT opens the gamemode editor,
 * and REMOVE opens a confirmation whose two outcomes both return here in REMOVE mode on the same
 * page. The selector buttons switch mode while keeping the page, and the add button creates a
 * gamemode from chat input. The arrows move between pages, and the back button opens the main
 * admin menu.
 */
package com.zenvefen.gui;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Gamemode;
import com.zenvefen.util.ConfigUtil;
import com.zenvefen.util.GuiUtil;
import com.zenvefen.util.IconUtil;
import com.zenvefen.util.ItemBuilder;
import com.zenvefen.util.SoundUtil;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GamemodeListGui extends AbstractGui {

    /**
     * Chosen by the selector buttons and carried into every reopened instance, including the ones
     * opened by the page arrows.
     */
    public enum Mode {
        EDIT,
        REMOVE
    }

    private final ZenveFenPlugin plugin;
    private final Mode mode;
    private final int page;

    public GamemodeListGui(ZenveFenPlugin plugin, Player player, Mode mode) {
        this(plugin, player, mode, 0);
    }

    public GamemodeListGui(ZenveFenPlugin plugin, Player player, Mode mode, int page) {
        super(player, 54, plugin.getConfig().getString("ui.titles.gamemodes"));
        this.plugin = plugin;
        this.mode = mode;
        this.page = page;
    }

    @Override
    protected void draw(Inventory inventory) {
        fillBackground(GuiUtil.backgroundItem(plugin));
        List<Gamemode> modes = plugin.getGamemodeManager().getAll();
        // Page count: 45 entries per page, and 0 pages when the list is empty.
        int totalPages = (int) Math.ceil(modes.size() / 45.0);
        int start = page * 45;
        for (int i = 0; i < 45; i++) {
            int index = start + i;
            if (index >= modes.size()) {
                break;
            }
            Gamemode gamemode = modes.get(index);
            ItemStack item = IconUtil.gamemodeIcon(gamemode, Arrays.asList(
                    "&7ID: &f" + gamemode.getId(),
                    "&7Enabled: &f" + gamemode.isEnabled(),
                    actionLabel()
            ));
            // The click reads the mode field of this instance, so switching mode means reopening
            // the list rather than changing state here.
            setItem(i, item, e -> handleClick(gamemode));
        }

        ItemStack add = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.add", Material.LIME_WOOL))
                .name("&aAdd Gamemode")
                .build();
        ItemStack edit = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.edit", Material.ANVIL))
                .name("&eEdit Mode")
                .lore(Arrays.asList(this.mode == Mode.EDIT ? "&aSelected" : "&7Click to select"))
                .build();
        ItemStack remove = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.remove", Material.RED_WOOL))
                .name("&cRemove Mode")
                .lore(Arrays.asList(this.mode == Mode.REMOVE ? "&aSelected" : "&7Click to select"))
                .build();

        // Only the selected button gets a hidden Unbreaking enchantment, which gives it the
        // enchantment glint without showing an enchantment line.
        if (this.mode == Mode.EDIT) {
            ItemMeta meta = edit.getItemMeta();
            if (meta != null) {
                meta.addEnchant(Enchantment.UNBREAKING, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                edit.setItemMeta(meta);
            }
        } else {
            ItemMeta meta = remove.getItemMeta();
            if (meta != null) {
                meta.addEnchant(Enchantment.UNBREAKING, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                remove.setItemMeta(meta);
            }
        }

        setItem(45, edit, e -> {
            SoundUtil.play(player, plugin, "click");
            new GamemodeListGui(plugin, player, Mode.EDIT, page).open();
        });

        setItem(46, remove, e -> {
            SoundUtil.play(player, plugin, "click");
            new GamemodeListGui(plugin, player, Mode.REMOVE, page).open();
        });

        // The menu closes for chat input. The callback builds the new gamemode and reopens the
        // list in EDIT mode on page 0.
        setItem(47, add, e -> {
            SoundUtil.play(player, plugin, "click");
            player.closeInventory();
            plugin.sendMessage(player, "&eType the gamemode name in chat.");
            plugin.getChatInputManager().prompt(player, input -> {
                // Surrounding spaces are trimmed, and a blank entry falls back to "mode". The id
                // is generated by the gamemode manager, and the trimmed text becomes the display
                // name.
                String name = input.trim();
                if (name.isEmpty()) {
                    name = "mode";
                }
                String id = plugin.getGamemodeManager().generateId(name);
                Gamemode newMode = new Gamemode(id);
                newMode.setDisplayName(name);
                plugin.getGamemodeManager().add(newMode);
                new GamemodeListGui(plugin, player, Mode.EDIT).open();
            });
        });

        if (page > 0) {
            ItemStack prev = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.prev_page", Material.ARROW))
                    .name("&ePrevious Page").build();
            setItem(51, prev, e -> new GamemodeListGui(plugin, player, mode, page - 1).open());
        }
        // Example: 46 gamemodes give 2 pages, so page 0 shows slots 0 to 44 plus a next arrow, and
        // page 1 shows one icon in slot 0 plus a previous arrow.
        if (page + 1 < totalPages) {
            ItemStack next = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.next_page", Material.ARROW))
                    .name("&eNext Page").build();
            setItem(52, next, e -> new GamemodeListGui(plugin, player, mode, page + 1).open());
        }

        ItemStack back = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.back", Material.BARRIER))
                .name("&cBack")
                .build();
        setItem(53, back, e -> new MainAdminGui(plugin, player).open());
    }

    /**
     * Builds the last lore line of each icon, matching what handleClick does for the current mode.
     */
    private String actionLabel() {
        switch (mode) {
            case EDIT:
                return "&eClick to edit";
            case REMOVE:
                return "&cClick to delete";
            default:
                return "&7";
        }
    }

    private void handleClick(Gamemode gamemode) {
        if (mode == Mode.EDIT) {
            SoundUtil.play(player, plugin, "click");
            new GamemodeEditGui(plugin, player, gamemode).open();
            return;
        }
        if (mode == Mode.REMOVE) {
            SoundUtil.play(player, plugin, "click");
            // The delete callback removes the gamemode by id, messages the player and reopens the
            // list, while cancelling reopens it without changes. Nothing is removed until Confirm
            // is clicked.
            new ConfirmDeleteGui(plugin, player, () -> {
                plugin.getGamemodeManager().remove(gamemode.getId());
                plugin.sendMessage(player, "&cGamemode removed.");
                new GamemodeListGui(plugin, player, Mode.REMOVE, page).open();
            }, () -> new GamemodeListGui(plugin, player, Mode.REMOVE, page).open()).open();
        }
    }
}
