/*
 * Routes inventory clicks and drags to the AbstractGui that holds the top inventory of the open
 * view. Each event passes three checks in order: the top holder must be an AbstractGui, the actor
 * must be a Player, and that player must own the gui while its own inventory is on top. A failed
 * first check leaves the event untouched; the other two cancel it. Only after all three pass does
 * the gui's onClick or onDrag run.
 */
package com.zenvefen.gui;

import com.zenvefen.ZenveFenPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.InventoryHolder;

public class GuiManager implements Listener {
    private final ZenveFenPlugin plugin;

    public GuiManager(ZenveFenPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Takes the holder of the top inventory, so clicks in the player's own bottom inventory
        // while a menu is open are routed here as well.
        InventoryHolder holder = event.getView().getTopInventory().getHolder();
        if (!(holder instanceof AbstractGui)) {
            // Inventories not held by an AbstractGui are left uncancelled for other listeners.
            return;
        }
        AbstractGui gui = (AbstractGui) holder;
        if (!(event.getWhoClicked() instanceof Player)) {
            event.setCancelled(true);
            return;
        }
        Player player = (Player) event.getWhoClicked();
        // Reference comparison: the top inventory must be the very object the gui exposes, not
        // just one with the same holder type.
        if (!gui.isOwner(player) || event.getView().getTopInventory() != gui.getInventory()) {
            event.setCancelled(true);
            return;
        }
        // From here on, cancellation is decided by the gui itself.
        gui.onClick(event);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        InventoryHolder holder = event.getView().getTopInventory().getHolder();
        if (!(holder instanceof AbstractGui)) {
            return;
        }
        AbstractGui gui = (AbstractGui) holder;
        if (!(event.getWhoClicked() instanceof Player)) {
            event.setCancelled(true);
            return;
        }
        Player player = (Player) event.getWhoClicked();
        if (!gui.isOwner(player) || event.getView().getTopInventory() != gui.getInventory()) {
            event.setCancelled(true);
            return;
        }
        gui.onDrag(event);
    }
}
