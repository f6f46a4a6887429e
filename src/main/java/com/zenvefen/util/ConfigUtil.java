/*
 * Reads a material name from the plugin config and resolves it with Material.matchMaterial. It
 * returns the fallback when the name is missing, empty or unknown.
 */
package com.zenvefen.util;

import org.bukkit.Material;
import org.bukkit.plugin.Plugin;

public final class ConfigUtil {
    private ConfigUtil() {
    }

    public static Material material(Plugin plugin, String path, Material fallback) {
        String name = plugin.getConfig().getString(path);
        if (name == null || name.isEmpty()) {
            return fallback;
        }
        Material mat = Material.matchMaterial(name);
        return mat == null ? fallback : mat;
    }
}
