// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit.inventory;

/**
 * A fixed number of slots. Empty slots read as null; setting null or an AIR stack empties a
 * slot, and a stored stack is a copy of the one passed in.
 */
public interface Inventory {

    InventoryHolder getHolder();

    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /**
     * One entry per slot, null for empty slots.
     */
    ItemStack[] getContents();

    /**
     * Slots past the end of the array are emptied; an array longer than the inventory throws
     * IllegalArgumentException.
     */
    void setContents(ItemStack[] items);

    void clear();

    void clear(int index);
}
