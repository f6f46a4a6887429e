package com.zenvefen.util;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds a single item of the given material. Name and lore lines go through Text.color, so
 * callers can pass '&' codes.
 */
public class ItemBuilder {
    private final ItemStack item;
    private final ItemMeta meta;

    public ItemBuilder(Material material) {
        this.item = new ItemStack(material);
        // Null for AIR; name and lore are then ignored.
        this.meta = item.getItemMeta();
    }

    public ItemBuilder name(String name) {
        if (meta != null) {
            meta.setDisplayName(Text.color(name));
        }
        return this;
    }

    /**
     * Stores coloured copies of the lines, so immutable lists are fine and the caller's list is
     * never changed.
     */
    public ItemBuilder lore(List<String> lines) {
        if (meta != null) {
            List<String> colored = new ArrayList<>();
            for (String line : lines) {
                colored.add(Text.color(line));
            }
            meta.setLore(colored);
        }
        return this;
    }

    /**
     * Each call returns a new stack.
     */
    public ItemStack build() {
        if (meta != null) {
            item.setItemMeta(meta);
        }
        return item.clone();
    }
}
