// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/**
 * A player's 41 slots: 0-35 storage (0-8 the hotbar), 36-39 armour (boots, leggings,
 * chestplate, helmet) and 40 the offhand. getContents and setContents cover all 41.
 */
public interface PlayerInventory extends Inventory {

    @Override
    HumanEntity getHolder();

    /**
     * Boots, leggings, chestplate, helmet; null for an empty slot.
     */
    ItemStack[] getArmorContents();

    /**
     * Null empties all four slots; a shorter array empties the rest.
     */
    void setArmorContents(ItemStack[] items);

    ItemStack getHelmet();

    void setHelmet(ItemStack helmet);

    ItemStack getBoots();

    void setBoots(ItemStack boots);

    /**
     * The held hotbar slot's stack, or an AIR stack when it is empty (never null).
     */
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    /**
     * The offhand stack, or an AIR stack when it is empty (never null).
     */
    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);
}
