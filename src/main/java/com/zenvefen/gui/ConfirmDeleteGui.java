/*
 * Shows a 27-slot yes/no prompt whose green and red wool buttons play a success or error sound and
 * then run the confirm or cancel callback supplied by the caller. The menu itself neither deletes
 * nor navigates; the callbacks decide what happens and what opens next.
 */
package com.zenvefen.gui;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.util.GuiUtil;
import com.zenvefen.util.ItemBuilder;
import com.zenvefen.util.SoundUtil;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ConfirmDeleteGui extends AbstractGui {

    private final ZenveFenPlugin plugin;
    private final Runnable confirm;
    private final Runnable cancel;

    public ConfirmDeleteGui(ZenveFenPlugin plugin, Player player, Runnable confirm, Runnable cancel) {
        super(player, 27, "&cAre you sure you want to delete?");
        this.plugin = plugin;
        this.confirm = confirm;
        this.cancel = cancel;
    }

    @Override
    protected void draw(Inventory inventory) {
        fillBackground(GuiUtil.backgroundItem(plugin));
        ItemStack confirmItem = new ItemBuilder(Material.GREEN_WOOL)
                .name("&aConfirm")
                .lore(Arrays.asList("&7This action cannot be undone"))
                .build();
        ItemStack cancelItem = new ItemBuilder(Material.RED_WOOL)
                .name("&cCancel")
                .lore(Arrays.asList("&7Return to the list"))
                .build();

        // Slots 11 and 15 sit in the middle row of the three-row menu, and the sound plays before
        // the callback runs.
        setItem(11, confirmItem, e -> {
            SoundUtil.play(player, plugin, "success");
            confirm.run();
        });

        setItem(15, cancelItem, e -> {
            SoundUtil.play(player, plugin, "error");
            cancel.run();
        });
    }
}
