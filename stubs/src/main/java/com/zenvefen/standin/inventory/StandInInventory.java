// Part of the stand-in server for the ZenveFen build and tests: an inventory held in memory.
package com.zenvefen.standin.inventory;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Slots of stacks. A stored stack is a copy of the one set; getItem hands out the stored stack
 * itself, so changing it changes the slot (the real inventory gives such a mirror too).
 */
public class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    /**
     * The size must be a multiple of 9 from 9 to 54, as for a chest window.
     */
    public StandInInventory(InventoryHolder holder, int size, String title) {
        this(holder, new ItemStack[checkSize(size)], title);
    }

    /**
     * Slots of any number, held in the given array.
     */
    protected StandInInventory(InventoryHolder holder, ItemStack[] items, String title) {
        this.holder = holder;
        this.items = items;
        this.title = title;
    }

    private static int checkSize(int size) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return size;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public ItemStack[] getContents() {
        return Arrays.copyOf(items, items.length);
    }

    @Override
    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public void clear(int index) {
        items[index] = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + title + ", " + items.length + " slots]";
    }
}
