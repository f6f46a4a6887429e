// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/**
 * An open window: the top inventory above the player's own. Raw slots run through the top,
 * then the player's storage slots 9-35, then the hotbar 0-8.
 */
public interface InventoryView {
    int OUTSIDE = -999;

    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    String getTitle();

    /**
     * The stack held on the mouse cursor, null when there is none.
     */
    ItemStack getCursor();

    void setCursor(ItemStack item);

    /**
     * The top or bottom inventory that holds the raw slot, null for {@link #OUTSIDE}.
     */
    Inventory getInventory(int rawSlot);

    /**
     * The slot index inside {@link #getInventory(int)}.
     */
    int convertSlot(int rawSlot);

    ItemStack getItem(int rawSlot);

    void setItem(int rawSlot, ItemStack item);

    int countSlots();
}
