/*
 * Builds menu icons for gamemodes and arenas from the model's own icon item, with decorate
 * colouring the display name and each lore line through Text.color.
 */
package com.zenvefen.util;

import com.zenvefen.model.Arena;
import com.zenvefen.model.Gamemode;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class IconUtil {
    private IconUtil() {
    }

    /**
     * Starts from the gamemode's own icon (material and custom model data) and sets the coloured
     * display name and lore.
     */
    public static ItemStack gamemodeIcon(Gamemode gm, List<String> lore) {
        return decorate(gm.getIconItem(), gm.getDisplayName(), lore);
    }

    public static ItemStack arenaIcon(Arena a, List<String> lore) {
        return decorate(a.getIconItem(), a.getDisplayName(), lore);
    }

    private static ItemStack decorate(ItemStack item, String name, List<String> lore) {
        ItemMeta meta = item.getItemMeta();
        // getItemMeta gives null for AIR, so such an item comes back with no name or lore.
        if (meta == null) {
            return item;
        }
        meta.setDisplayName(Text.color(name));
        List<String> colored = new ArrayList<>();
        for (String line : lore) {
            colored.add(Text.color(line));
        }
        meta.setLore(colored);
        // Bukkit hands out meta as a copy, so without setItemMeta the new name and lore would not
        // reach the item.
        item.setItemMeta(meta);
        return item;
    }
}
