package com.zenvefen.model;

import com.zenvefen.util.LocationUtil;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;

/**
 * The practice spawn. A null location means no spawn is set.
 */
public class SpawnData {
    private final Location location;

    public SpawnData(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("location", LocationUtil.toMap(location));
        return map;
    }

    /**
     * Never returns null. "location" may be a plain map or, after a YAML round trip, a
     * ConfigurationSection (Arena.readSection takes both); anything else gives a SpawnData with no
     * location.
     */
    public static SpawnData fromMap(Map<String, Object> map) {
        if (map == null) {
            return new SpawnData(null);
        }
        return new SpawnData(LocationUtil.fromMap(Arena.readSection(map.get("location"))));
    }
}
