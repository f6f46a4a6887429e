/*
 * Shows a player's three loadout slots for one Gamemode. Knowledge-book buttons in slots 2, 4 and
 * 6 always open the layout editor. The books in slots 11, 13 and 15 show whether a kit is saved
 * and glow when selected: a left click selects, a right click opens KitLayoutGui. The selection is
 * stored through PlayerKitManager, keyed by player UUID and gamemode id, and the menu is reopened
 * to redraw. Opening enters a kit editor session, as the gamemode list does.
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
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class KitEditorLoadoutGui extends AbstractGui {
    private final ZenveFenPlugin plugin;
    private final Gamemode gamemode;

    public KitEditorLoadoutGui(ZenveFenPlugin plugin, Player player, Gamemode gamemode) {
        super(player, 27, plugin.getConfig().getString("ui.titles.kit_loadouts", "&8Kit Loadouts"));
        this.plugin = plugin;
        this.gamemode = gamemode;
    }

    @Override
    public void open() {
        plugin.getKitEditorSessionManager().enter(player);
        super.open();
    }

    @Override
    protected void draw(Inventory inventory) {
        fillBackground(GuiUtil.backgroundItem(plugin));

        // Read once per draw and passed to every buildBook, so all three books compare against the
        // same selected value.
        int selected = plugin.getPlayerKitManager().getSelectedSlot(player.getUniqueId(), gamemode.getId());
        // These buttons reach openLayout with one plain click, the same path as right-clicking a
        // book.
        setItem(2, buildBedrockEditButton(1), e -> openLayout(1));
        setItem(4, buildBedrockEditButton(2), e -> openLayout(2));
        setItem(6, buildBedrockEditButton(3), e -> openLayout(3));
        setItem(11, buildBook(1, selected), e -> handleClick(1, e.isRightClick()));
        setItem(13, buildBook(2, selected), e -> handleClick(2, e.isRightClick()));
        setItem(15, buildBook(3, selected), e -> handleClick(3, e.isRightClick()));

        ItemStack back = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.back", Material.BARRIER))
            .name("&cBack")
            .build();
        setItem(22, back, e -> new KitEditorGamemodeGui(plugin, player).open());
    }

    /**
     * slot is the loadout number 1 to 3, not an inventory slot.
     */
    private ItemStack buildBook(int slot, int selected) {
        // A null result is shown as "No loadout saved".
        Kit kit = plugin.getPlayerKitManager().getLoadout(player.getUniqueId(), gamemode.getId(), slot);
        ItemStack item = new ItemBuilder(Material.BOOK)
            .name("&aInventory " + slot)
            .lore(Arrays.asList(
                kit == null ? "&cNo loadout saved" : "&aLoadout saved",
                "&eLeft click to select",
                "&eRight click to edit"
            ))
            .build();
        // Selected loadout gets a hidden enchant glow
        if (slot == selected) {
            ItemMeta meta = item.getItemMeta();
            // With no meta the book is returned without the glow rather than failing.
            if (meta != null) {
                // The enchant exists only for the glint: the true flag skips level checks and
                // HIDE_ENCHANTS keeps it out of the tooltip.
                meta.addEnchant(Enchantment.UNBREAKING, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                item.setItemMeta(meta);
            }
        }
        return item;
    }

    private void handleClick(int slot, boolean rightClick) {
        if (rightClick) {
            openLayout(slot);
        } else {
            // Selection is stored even when that loadout number has no saved kit; nothing here
            // checks for one.
            plugin.getPlayerKitManager().setSelectedSlot(player.getUniqueId(), gamemode.getId(), slot);
            SoundUtil.play(player, plugin, "success");
            // Reopening redraws the books so the glow moves to the newly selected one.
            new KitEditorLoadoutGui(plugin, player, gamemode).open();
        }
    }

    private ItemStack buildBedrockEditButton(int slot) {
        return new ItemBuilder(Material.KNOWLEDGE_BOOK)
            .name("&aEdit Inventory " + slot)
            .lore(Arrays.asList(
                "&eBedrock friendly edit button",
                "&eClick to edit layout"
            ))
            .build();
    }

    /**
     * The loadout number is passed on unchanged to KitLayoutGui along with the same Gamemode.
     */
    private void openLayout(int slot) {
        SoundUtil.play(player, plugin, "click");
        new KitLayoutGui(plugin, player, gamemode, slot).open();
    }
}
