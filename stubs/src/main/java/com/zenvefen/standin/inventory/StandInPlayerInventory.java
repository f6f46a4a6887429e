// Part of the stand-in server for the ZenveFen build and tests: a player's inventory held in memory.
package com.zenvefen.standin.inventory;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * 41 slots: 0-35 storage (0-8 the hotbar), 36-39 armour (boots, leggings, chestplate, helmet)
 * and 40 the offhand.
 */
public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    private static final int BOOTS = 36;
    private static final int HELMET = 39;
    private static final int OFFHAND = 40;

    private int heldItemSlot;

    public StandInPlayerInventory(HumanEntity holder) {
        super(holder, new ItemStack[41], "Inventory");
    }

    @Override
    public HumanEntity getHolder() {
        return (HumanEntity) super.getHolder();
    }

    @Override
    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(getContents(), BOOTS, HELMET + 1);
    }

    @Override
    public void setArmorContents(ItemStack[] items) {
        if (items == null) {
            items = new ItemStack[4];
        }
        if (items.length > 4) {
            throw new IllegalArgumentException("Invalid inventory size (" + items.length + "); expected 4 or less");
        }
        for (int i = 0; i < 4; i++) {
            setItem(BOOTS + i, i < items.length ? items[i] : null);
        }
    }

    @Override
    public ItemStack getHelmet() {
        return getItem(HELMET);
    }

    @Override
    public void setHelmet(ItemStack helmet) {
        setItem(HELMET, helmet);
    }

    @Override
    public ItemStack getBoots() {
        return getItem(BOOTS);
    }

    @Override
    public void setBoots(ItemStack boots) {
        setItem(BOOTS, boots);
    }

    @Override
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldItemSlot);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldItemSlot, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        ItemStack item = getItem(OFFHAND);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(OFFHAND, item);
    }

    @Override
    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    /**
     * A hotbar slot, 0 to 8.
     */
    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot (" + slot + ") is not between 0 and 8 inclusive");
        }
        // Only this field changes here, whereas the real server also sends the new selected hotbar
        // slot to the player's client.
        this.heldItemSlot = slot;
    }
}
