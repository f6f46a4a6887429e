/*
 * Lets a player toggle which arenas a gamemode may use, showing every arena from the arena manager
 * on pages of 45 entries in a 54-slot menu. Each click edits the gamemode's allowed-arena set in
 * place and then opens a fresh instance on the same page, so the lime or gray wool reflects the
 * updated set. Slots 51 to 53 hold the previous and next arrows and a back button that returns to
 * the gamemode editor.
 */
package com.zenvefen.gui;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Arena;
import com.zenvefen.model.Gamemode;
import com.zenvefen.util.ConfigUtil;
import com.zenvefen.util.GuiUtil;
import com.zenvefen.util.ItemBuilder;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ArenaSelectGui extends AbstractGui {

    private final ZenveFenPlugin plugin;
    private final Gamemode gamemode;
    /**
     * Zero-based page index. The short constructor starts at 0, and the arrows pass the page minus
     * or plus one.
     */
    private final int page;

    public ArenaSelectGui(ZenveFenPlugin plugin, Player player, Gamemode gamemode) {
        this(plugin, player, gamemode, 0);
    }

    public ArenaSelectGui(ZenveFenPlugin plugin, Player player, Gamemode gamemode, int page) {
        super(player, 54, plugin.getConfig().getString("ui.titles.arena_select"));
        this.plugin = plugin;
        this.gamemode = gamemode;
        this.page = page;
    }

    @Override
    protected void draw(Inventory inventory) {
        fillBackground(GuiUtil.backgroundItem(plugin));
        List<Arena> arenas = plugin.getArenaManager().getAll();
        // Example: 100 arenas give ceil(100 / 45.0) = 3 pages, and page 2 starts at index 90 and
        // fills only slots 0 to 9 before the break.
        int totalPages = (int) Math.ceil(arenas.size() / 45.0);
        int start = page * 45;
        for (int i = 0; i < 45; i++) {
            int index = start + i;
            if (index >= arenas.size()) {
                break;
            }
            Arena arena = arenas.get(index);
            boolean allowed = gamemode.getAllowedArenas().contains(arena.getId());
            Material mat = allowed ? Material.LIME_WOOL : Material.GRAY_WOOL;
            ItemStack item = new ItemBuilder(mat)
                    .name("&a" + arena.getDisplayName())
                    .lore(Arrays.asList(
                            "&7ID: &f" + arena.getId(),
                            allowed ? "&aAllowed" : "&cNot Allowed",
                            "&eClick to toggle"
                    ))
                    .build();
            // The handler uses the allowed value captured when this page was drawn. It matches the
            // set because every toggle redraws by opening a new instance.
            setItem(i, item, e -> {
                if (allowed) {
                    gamemode.getAllowedArenas().remove(arena.getId());
                } else {
                    gamemode.getAllowedArenas().add(arena.getId());
                }
                new ArenaSelectGui(plugin, player, gamemode, page).open();
            });
        }

        if (page > 0) {
            ItemStack prev = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.prev_page", Material.ARROW))
                    .name("&ePrevious Page").build();
            setItem(51, prev, e -> new ArenaSelectGui(plugin, player, gamemode, page - 1).open());
        }
        // Shown only when a later page exists. With no arenas, totalPages is 0, so neither arrow
        // appears.
        if (page + 1 < totalPages) {
            ItemStack next = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.next_page", Material.ARROW))
                    .name("&eNext Page").build();
            setItem(52, next, e -> new ArenaSelectGui(plugin, player, gamemode, page + 1).open());
        }

        ItemStack back = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.back", Material.BARRIER))
                .name("&cBack")
                .build();
        setItem(53, back, e -> new GamemodeEditGui(plugin, player, gamemode).open());
    }
}
