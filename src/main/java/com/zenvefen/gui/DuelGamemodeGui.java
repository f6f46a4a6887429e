/*
 * Runs the first step of challenging a target player. It lists the enabled gamemodes as icons,
 * records the clicked one in selected, and then opens the rounds menu for the same target and
 * mode. The opening is deferred by one tick on the player's scheduler and skipped if the player
 * has gone offline in the meantime.
 */
package com.zenvefen.gui;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Gamemode;
import com.zenvefen.util.GuiUtil;
import com.zenvefen.util.IconUtil;
import com.zenvefen.util.SoundUtil;

import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class DuelGamemodeGui extends AbstractGui {

    private final ZenveFenPlugin plugin;
    private final Player target;
    /**
     * Null until a mode is clicked, and exposed through getSelected.
     */
    private Gamemode selected;

    public DuelGamemodeGui(ZenveFenPlugin plugin, Player player, Player target) {
        super(player, 27, plugin.getConfig().getString("ui.titles.duel_gamemode"));
        this.plugin = plugin;
        this.target = target;
    }

    @Override
    protected void draw(Inventory inventory) {
        fillBackground(GuiUtil.backgroundItem(plugin));
        List<Gamemode> modes = plugin.getGamemodeManager().getEnabled();
        // The loop is capped at the menu size, so enabled modes beyond the 27th get no slot.
        for (int i = 0; i < Math.min(size, modes.size()); i++) {
            Gamemode mode = modes.get(i);
            ItemStack item = IconUtil.gamemodeIcon(mode, Arrays.asList("&7Click to select"));
            setItem(i, item, e -> {
                SoundUtil.play(player, plugin, "click");
                selected = mode;
                plugin.getScheduler().runLaterAtEntity(player, 1L, () -> {
                    if (!player.isOnline()) {
                        return;
                    }
                    new DuelRoundsGui(plugin, player, target, mode).open();
                });
            });
        }
    }

    public Gamemode getSelected() {
        return selected;
    }

    public Player getTarget() {
        return target;
    }
}
