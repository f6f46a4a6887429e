/*
 * Lists every Gamemode from the GamemodeManager as icons in a paged 54-slot menu, 45 per page.
 * Clicking an icon opens KitEditorLoadoutGui for that Gamemode. open registers the player with the
 * kit editor session manager before showing the inventory. The page buttons open a new instance
 * with the page index one lower or higher, and back closes the inventory.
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
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class KitEditorGamemodeGui extends AbstractGui {
    private final ZenveFenPlugin plugin;
    /**
     * Zero-based page index. It is not clamped here; draw only hides the buttons that would leave
     * the range.
     */
    private final int page;

    public KitEditorGamemodeGui(ZenveFenPlugin plugin, Player player) {
        // Starts on the first page.
        this(plugin, player, 0);
    }

    public KitEditorGamemodeGui(ZenveFenPlugin plugin, Player player, int page) {
        super(player, 54, plugin.getConfig().getString("ui.titles.kit_editor", "&8Kit Editor"));
        this.plugin = plugin;
        this.page = page;
    }

    @Override
    public void open() {
        // The session is entered before the inventory is shown, so the player is already in a
        // session when the menu appears.
        plugin.getKitEditorSessionManager().enter(player);
        super.open();
    }

    @Override
    protected void draw(Inventory inventory) {
        fillBackground(GuiUtil.backgroundItem(plugin));
        List<Gamemode> gamemodes = plugin.getGamemodeManager().getAll();
        // 45 fills the top five rows; slots 45 to 53 are left for the page and back buttons.
        int pageSize = 45;
        // Example: 46 gamemodes gives ceil(46 / 45.0) = 2 pages. With no gamemodes the result is 0
        // pages, so no next button appears.
        int totalPages = (int) Math.ceil(gamemodes.size() / (double) pageSize);
        int start = page * pageSize;
        for (int i = 0; i < pageSize; i++) {
            int index = start + i;
            // Stops early on a partial last page; with 46 gamemodes, page 1 shows only index 45,
            // in slot 0.
            if (index >= gamemodes.size()) {
                break;
            }
            Gamemode gamemode = gamemodes.get(index);
            ItemStack item = IconUtil.gamemodeIcon(gamemode, Arrays.asList(
                "&7ID: &f" + gamemode.getId(),
                "&eClick to edit loadouts"
            ));
            // The inventory slot is the position within the page, not the list index. The lambda
            // captures this iteration's gamemode.
            setItem(i, item, e -> {
                SoundUtil.play(player, plugin, "click");
                new KitEditorLoadoutGui(plugin, player, gamemode).open();
            });
        }

        if (page > 0) {
            ItemStack prev = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.prev_page", Material.ARROW))
                .name("&ePrevious Page")
                .build();
            setItem(51, prev, e -> new KitEditorGamemodeGui(plugin, player, page - 1).open());
        }
        // With 46 gamemodes, page 0 shows next (1 < 2) and page 1 does not (2 < 2 is false).
        if (page + 1 < totalPages) {
            ItemStack next = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.next_page", Material.ARROW))
                .name("&eNext Page")
                .build();
            setItem(52, next, e -> new KitEditorGamemodeGui(plugin, player, page + 1).open());
        }

        ItemStack back = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.back", Material.BARRIER))
            .name("&cBack")
            .build();
        setItem(53, back, e -> player.closeInventory());
    }
}
