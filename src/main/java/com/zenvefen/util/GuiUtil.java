/*
 * Builds the filler item for GUI backgrounds from ui.background.material and ui.background.name,
 * defaulting to a black stained glass pane with a one-space name.
 */
package com.zenvefen.util;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public final class GuiUtil {
    private GuiUtil() {
    }

    public static ItemStack backgroundItem(Plugin plugin) {
        Material material = ConfigUtil.material(plugin, "ui.background.material", Material.BLACK_STAINED_GLASS_PANE);
        String name = plugin.getConfig().getString("ui.background.name", " ");
        return new ItemBuilder(material).name(name).build();
    }
}
