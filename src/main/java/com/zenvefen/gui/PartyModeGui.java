/*
 * Offers the three party match modes, 1v1, 2v2 and FFA, in a 27-slot menu and passes the chosen
 * mode on to PartyGamemodeGui; the barrier in slot 26 just closes the inventory.
 */
package com.zenvefen.gui;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.PartyMatch;
import com.zenvefen.util.GuiUtil;
import com.zenvefen.util.ItemBuilder;
import com.zenvefen.util.SoundUtil;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PartyModeGui extends AbstractGui {
    private final ZenveFenPlugin plugin;

    public PartyModeGui(ZenveFenPlugin plugin, Player player) {
        super(player, 27, "&8Party Play");
        this.plugin = plugin;
    }

    @Override
    protected void draw(Inventory inventory) {
        fillBackground(GuiUtil.backgroundItem(plugin));
        // The player counts in the lore are display text only; nothing in this menu checks the
        // party size before moving on.
        ItemStack one = new ItemBuilder(Material.IRON_SWORD).name("&a1v1").lore(Arrays.asList("&7Requires 2 players")).build();
        ItemStack two = new ItemBuilder(Material.DIAMOND_SWORD).name("&a2v2").lore(Arrays.asList("&7Requires 4 players")).build();
        ItemStack ffa = new ItemBuilder(Material.GOLDEN_APPLE).name("&aFFA").lore(Arrays.asList("&7Requires 2 players")).build();
        ItemStack back = new ItemBuilder(Material.BARRIER).name("&cBack").build();

        setItem(11, one, e -> openGamemode(PartyMatch.Mode.ONE_V_ONE));
        setItem(13, two, e -> openGamemode(PartyMatch.Mode.TWO_V_TWO));
        setItem(15, ffa, e -> openGamemode(PartyMatch.Mode.FFA));
        setItem(26, back, e -> player.closeInventory());
    }

    /**
     * Shared by all three mode buttons, so each one plays the click sound and opens the gamemode
     * picker with only its own mode differing.
     */
    private void openGamemode(PartyMatch.Mode mode) {
        SoundUtil.play(player, plugin, "click");
        new PartyGamemodeGui(plugin, player, mode).open();
    }
}
