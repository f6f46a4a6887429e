/*
 * Holds one arena's configuration: display name, enabled flag, world name, two region corners,
 * four spawn points, a snapshot path, an in-use flag and an icon item. Each location setter also
 * overwrites the stored world name with that location's world, so the name follows whichever
 * location was set last. toMap flattens the arena into a map, turning each location into a nested
 * map through LocationUtil. fromMap rebuilds an arena from such a map, and readSection lets each
 * nested location arrive either as a plain map or as a configuration section. The in-use flag is
 * never written by toMap and is false after fromMap.
 */
package com.zenvefen.model;

import com.zenvefen.util.LocationUtil;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Arena {

    private final String id;
    private String displayName;
    private boolean enabled;
    /**
     * World name only, not a world object; the location setters replace it, and setWorldName can
     * set it directly.
     */
    private String world;
    private Location corner1;
    private Location corner2;
    private Location spawn1;
    private Location spawn2;
    private Location spectatorSpawn;
    private Location centerSpawn;
    private String snapshotPath;
    /**
     * Runtime flag that toMap leaves out, so it never survives a save and load.
     */
    private boolean inUse;
    private ItemStack iconItem;

    /**
     * The display name starts as the id, and a new arena starts disabled until setEnabled(true) is
     * called.
     */
    public Arena(String id) {
        this.id = id;
        this.displayName = id;
        this.enabled = false;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getWorldName() {
        return world;
    }

    public void setWorldName(String world) {
        this.world = world;
    }

    public Location getCorner1() {
        return corner1;
    }

    public void setCorner1(Location corner1) {
        this.corner1 = corner1;
        // The name changes only for a non-null location that has a world; clearing a corner with
        // null keeps the previous world name.
        if (corner1 != null && corner1.getWorld() != null) {
            this.world = corner1.getWorld().getName();
        }
    }

    public Location getCorner2() {
        return corner2;
    }

    public void setCorner2(Location corner2) {
        this.corner2 = corner2;
        if (corner2 != null && corner2.getWorld() != null) {
            this.world = corner2.getWorld().getName();
        }
    }

    public Location getSpawn1() {
        return spawn1;
    }

    public void setSpawn1(Location spawn1) {
        this.spawn1 = spawn1;
        if (spawn1 != null && spawn1.getWorld() != null) {
            this.world = spawn1.getWorld().getName();
        }
    }

    public Location getSpawn2() {
        return spawn2;
    }

    public void setSpawn2(Location spawn2) {
        this.spawn2 = spawn2;
        if (spawn2 != null && spawn2.getWorld() != null) {
            this.world = spawn2.getWorld().getName();
        }
    }

    public Location getSpectatorSpawn() {
        return spectatorSpawn;
    }

    public void setSpectatorSpawn(Location spectatorSpawn) {
        this.spectatorSpawn = spectatorSpawn;
        if (spectatorSpawn != null && spectatorSpawn.getWorld() != null) {
            this.world = spectatorSpawn.getWorld().getName();
        }
    }

    public Location getCenterSpawn() {
        return centerSpawn;
    }

    public void setCenterSpawn(Location centerSpawn) {
        this.centerSpawn = centerSpawn;
        if (centerSpawn != null && centerSpawn.getWorld() != null) {
            this.world = centerSpawn.getWorld().getName();
        }
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public void setSnapshotPath(String snapshotPath) {
        this.snapshotPath = snapshotPath;
    }

    public boolean isInUse() {
        return inUse;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    /**
     * Returns a copy so callers cannot edit the stored icon; with no icon set, a new grass block
     * stack is returned each time.
     */
    public ItemStack getIconItem() {
        if (iconItem != null) {
            return iconItem.clone();
        }
        return new ItemStack(org.bukkit.Material.GRASS_BLOCK);
    }

    public void setIconItem(ItemStack iconItem) {
        // Stores a copy so later edits to the caller's stack do not reach the arena; null clears
        // the icon.
        this.iconItem = iconItem == null ? null : iconItem.clone();
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("displayName", displayName);
        map.put("enabled", enabled);
        map.put("world", world);
        map.put("corner1", LocationUtil.toMap(corner1));
        map.put("corner2", LocationUtil.toMap(corner2));
        map.put("spawn1", LocationUtil.toMap(spawn1));
        map.put("spawn2", LocationUtil.toMap(spawn2));
        map.put("spectatorSpawn", LocationUtil.toMap(spectatorSpawn));
        map.put("centerSpawn", LocationUtil.toMap(centerSpawn));
        map.put("snapshotPath", snapshotPath);
        // The icon stack itself goes into the map, or null when none was set.
        map.put("iconItem", iconItem);
        return map;
    }

    @SuppressWarnings("unchecked")
    public static Arena fromMap(Map<String, Object> map) {
        // A missing id becomes the string "null" through String.valueOf.
        String id = String.valueOf(map.get("id"));
        Arena arena = new Arena(id);
        arena.displayName = String.valueOf(map.getOrDefault("displayName", id));
        arena.enabled = Boolean.parseBoolean(String.valueOf(map.getOrDefault("enabled", false)));
        // A missing world becomes an empty string rather than null.
        arena.world = String.valueOf(map.getOrDefault("world", ""));
        arena.corner1 = LocationUtil.fromMap(readSection(map.get("corner1")));
        arena.corner2 = LocationUtil.fromMap(readSection(map.get("corner2")));
        arena.spawn1 = LocationUtil.fromMap(readSection(map.get("spawn1")));
        arena.spawn2 = LocationUtil.fromMap(readSection(map.get("spawn2")));
        arena.spectatorSpawn = LocationUtil.fromMap(readSection(map.get("spectatorSpawn")));
        arena.centerSpawn = LocationUtil.fromMap(readSection(map.get("centerSpawn")));
        arena.snapshotPath = (String) map.getOrDefault("snapshotPath", "");
        // The icon is restored only when the value is an ItemStack; otherwise it stays null and
        // getIconItem falls back to grass.
        Object iconObj = map.get("iconItem");
        if (iconObj instanceof ItemStack) {
            arena.iconItem = ((ItemStack) iconObj).clone();
        }
        arena.inUse = false;
        return arena;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> readSection(Object value) {
        if (value instanceof Map) {
            return (Map<String, Object>) value;
        }
        if (value instanceof org.bukkit.configuration.ConfigurationSection) {
            return ((org.bukkit.configuration.ConfigurationSection) value).getValues(false);
        }
        return null;
    }
}
