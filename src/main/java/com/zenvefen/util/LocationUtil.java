package com.zenvefen.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public final class LocationUtil {
    private LocationUtil() {
    }

    /**
     * Null gives null. The world is stored by name, and is null for a location without a world.
     */
    public static Map<String, Object> toMap(Location loc) {
        if (loc == null) {
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("world", loc.getWorld() == null ? null : loc.getWorld().getName());
        map.put("x", loc.getX());
        map.put("y", loc.getY());
        map.put("z", loc.getZ());
        map.put("yaw", loc.getYaw());
        map.put("pitch", loc.getPitch());
        return map;
    }

    /**
     * Null or a map without numeric x, y and z gives null. Yaw and pitch default to 0. A world
     * that is not loaded leaves the location's world null.
     */
    public static Location fromMap(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        if (!(map.get("x") instanceof Number x) || !(map.get("y") instanceof Number y)
                || !(map.get("z") instanceof Number z)) {
            return null;
        }
        Object worldName = map.get("world");
        World world = worldName == null ? null : Bukkit.getWorld(String.valueOf(worldName));
        float yaw = map.get("yaw") instanceof Number n ? n.floatValue() : 0f;
        float pitch = map.get("pitch") instanceof Number n ? n.floatValue() : 0f;
        return new Location(world, x.doubleValue(), y.doubleValue(), z.doubleValue(), yaw, pitch);
    }
}
