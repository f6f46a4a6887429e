package com.zenvefen.model;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A player's items at one moment: contents, armour and offhand, each stack cloned so later
 * changes to the inventory do not reach the snapshot.
 */
public class InventorySnapshot {
    private final ItemStack[] contents;
    private final ItemStack[] armor;
    private final ItemStack offhand;

    private InventorySnapshot(ItemStack[] contents, ItemStack[] armor, ItemStack offhand) {
        this.contents = contents;
        this.armor = armor;
        this.offhand = offhand;
    }

    public static InventorySnapshot fromPlayer(Player player) {
        PlayerInventory inventory = player.getInventory();
        ItemStack offhand = inventory.getItemInOffHand();
        return new InventorySnapshot(cloneArray(inventory.getContents()), cloneArray(inventory.getArmorContents()),
                offhand == null ? null : offhand.clone());
    }

    /**
     * Clearing first removes whatever replaced the items (mask panes, the hotbar item) from slots
     * the snapshot leaves empty.
     */
    public void apply(Player player) {
        PlayerInventory inventory = player.getInventory();
        inventory.clear();
        inventory.setContents(cloneArray(contents));
        inventory.setArmorContents(cloneArray(armor));
        inventory.setItemInOffHand(offhand == null ? null : offhand.clone());
        player.updateInventory();
    }

    private static ItemStack[] cloneArray(ItemStack[] source) {
        ItemStack[] out = new ItemStack[source.length];
        for (int i = 0; i < source.length; i++) {
            ItemStack item = source[i];
            out[i] = item == null ? null : item.clone();
        }
        return out;
    }
}
