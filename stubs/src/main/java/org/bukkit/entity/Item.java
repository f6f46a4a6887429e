// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/**
 * A dropped item lying in a world.
 */
public interface Item extends Entity {
    ItemStack getItemStack();

    void setItemStack(ItemStack stack);
}
