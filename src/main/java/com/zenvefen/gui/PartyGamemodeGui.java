/*
 * Shows the enabled gamemodes as icons for choosing a party match gamemode, carrying the party
 * mode picked earlier; clicking one opens PartyRoundsGui with that mode and gamemode.
 */
package com.zenvefen.gui;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Gamemode;
import com.zenvefen.model.PartyMatch;
import com.zenvefen.util.GuiUtil;
import com.zenvefen.util.IconUtil;
import com.zenvefen.util.SoundUtil;

import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PartyGamemodeGui extends AbstractGui {
    private final ZenveFenPlugin plugin;
    private final PartyMatch.Mode mode;

    public PartyGamemodeGui(ZenveFenPlugin plugin, Player player, PartyMatch.Mode mode) {
        super(player, 27, plugin.getConfig().getString("ui.titles.duel_gamemode"));
        this.plugin = plugin;
        this.mode = mode;
    }

    @Override
    protected void draw(Inventory inventory) {
        fillBackground(GuiUtil.backgroundItem(plugin));
        List<Gamemode> modes = plugin.getGamemodeManager().getEnabled();
        // Icons fill slots from 0 upward, capped at the inventory size: with 30 enabled modes only
        // the first 27 appear, and with none the menu shows only background.
        for (int i = 0; i < Math.min(size, modes.size()); i++) {
            Gamemode gm = modes.get(i);
            ItemStack item = IconUtil.gamemodeIcon(gm, Arrays.asList("&7Click to select"));
            // gm is a fresh variable each iteration, so every handler opens the rounds menu for
            // its own gamemode.
            setItem(i, item, e -> {
                SoundUtil.play(player, plugin, "click");
                new PartyRoundsGui(plugin, player, mode, gm).open();
            });
        }
    }
}
