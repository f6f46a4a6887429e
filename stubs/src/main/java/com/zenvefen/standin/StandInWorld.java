// Part of the stand-in server for the ZenveFen build and tests: a world of blocks and dropped items.
package com.zenvefen.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

/**
 * Keeps only the non-AIR blocks. Its players are the online players standing in it.
 */
public final class StandInWorld implements World {
    private record Pos(int x, int y, int z) {
    }

    private final StandInServer server;
    private final String name;
    private final Map<Pos, Material> blocks = new HashMap<>();
    private final List<Entity> items = new ArrayList<>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    Material getType(int x, int y, int z) {
        return blocks.getOrDefault(new Pos(x, y, z), Material.AIR);
    }

    void setType(int x, int y, int z, Material type) {
        if (type == null || type.isAir()) {
            blocks.remove(new Pos(x, y, z));
        } else {
            blocks.put(new Pos(x, y, z), type);
        }
    }

    /**
     * Always 0.5, 64, 0.5 in this stub; a Bukkit world returns its own stored spawn point.
     */
    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player player : server.getOnlinePlayers()) {
            if (player.getWorld() == this) {
                players.add(player);
            }
        }
        return players;
    }

    @Override
    public List<Entity> getEntities() {
        List<Entity> entities = new ArrayList<>(getPlayers());
        entities.addAll(items);
        return entities;
    }

    /**
     * Only each entity's location point is tested against the box; Bukkit matches entities whose
     * bounding boxes overlap it, so an entity reaching into the box is found there but not here.
     */
    @Override
    public Collection<Entity> getNearbyEntities(BoundingBox boundingBox) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : getEntities()) {
            Location l = entity.getLocation();
            if (boundingBox.contains(l.getX(), l.getY(), l.getZ())) {
                found.add(entity);
            }
        }
        return found;
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        StandInItem drop = new StandInItem(new Location(this, location.getX(), location.getY(), location.getZ()), item.clone());
        items.add(drop);
        return drop;
    }

    void addEntity(Entity entity) {
        items.add(entity);
    }

    void removeEntity(Entity entity) {
        items.remove(entity);
    }

    @Override
    public String toString() {
        return "World{" + name + "}";
    }
}
