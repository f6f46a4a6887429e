// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit.event.inventory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * The cursor stack spread over several slots, fired before the items move.
 */
public class InventoryDragEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final DragType type;
    private final Map<Integer, ItemStack> addedItems;
    private final ItemStack oldCursor;
    private ItemStack newCursor;
    private boolean cancelled;

    /**
     * slots maps each raw slot to the stack it will hold.
     */
    public InventoryDragEvent(InventoryView view, ItemStack newCursor, ItemStack oldCursor, boolean right, Map<Integer, ItemStack> slots) {
        this.view = view;
        this.newCursor = newCursor;
        this.oldCursor = oldCursor;
        this.type = right ? DragType.SINGLE : DragType.EVEN;
        this.addedItems = new HashMap<>(slots);
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public DragType getType() {
        return type;
    }

    public Set<Integer> getRawSlots() {
        return Collections.unmodifiableSet(addedItems.keySet());
    }

    /**
     * A copy of the cursor stack before the drag.
     */
    public ItemStack getOldCursor() {
        return oldCursor == null ? null : oldCursor.clone();
    }

    /**
     * The cursor stack after the drag.
     */
    public ItemStack getCursor() {
        return newCursor;
    }

    public void setCursor(ItemStack newCursor) {
        this.newCursor = newCursor;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
