package com.zenvefen.gui;

import com.zenvefen.util.Text;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Base of every menu: one inventory owned by this holder, filled by draw() and shown to one
 * player. Clicks are cancelled and routed to the action registered for the slot.
 */
public abstract class AbstractGui implements InventoryHolder {
    protected final Player player;
    protected final int size;
    /**
     * Top-inventory slot to its click handler, filled by setItem.
     */
    protected final Map<Integer, Consumer<InventoryClickEvent>> actions = new HashMap<>();
    private final Inventory inventory;

    /**
     * Does not draw: subclasses set their own fields only after this returns, so drawing waits
     * for open(). A null title (a config key without a default) gives the default title.
     */
    protected AbstractGui(Player player, int size, String title) {
        this.player = player;
        this.size = size;
        this.inventory = title == null
                ? Bukkit.createInventory(this, size)
                : Bukkit.createInventory(this, size, Text.color(title));
    }

    protected abstract void draw(Inventory inventory);

    public void open() {
        inventory.clear();
        actions.clear();
        draw(inventory);
        player.openInventory(inventory);
    }

    /**
     * A null action leaves the slot without a handler.
     */
    protected void setItem(int slot, ItemStack item, Consumer<InventoryClickEvent> action) {
        inventory.setItem(slot, item);
        if (action == null) {
            actions.remove(slot);
        } else {
            actions.put(slot, action);
        }
    }

    /**
     * Puts a copy of the filler in every slot, with no action.
     */
    protected void fillBackground(ItemStack filler) {
        for (int slot = 0; slot < size; slot++) {
            setItem(slot, filler.clone(), null);
        }
    }

    public boolean isOwner(Player p) {
        return player.getUniqueId().equals(p.getUniqueId());
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Every click is cancelled, in either inventory. A click on a top slot then runs that slot's
     * action, if any.
     */
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        if (event.getRawSlot() < size) {
            Consumer<InventoryClickEvent> action = actions.get(event.getRawSlot());
            if (action != null) {
                action.accept(event);
            }
        }
    }

    public void onDrag(InventoryDragEvent event) {
        event.setCancelled(true);
    }
}
