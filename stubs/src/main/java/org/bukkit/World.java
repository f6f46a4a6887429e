// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public interface World {
    String getName();

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    Location getSpawnLocation();

    List<Player> getPlayers();

    List<Entity> getEntities();

    /**
     * Entities (players included) whose position lies in the box.
     */
    Collection<Entity> getNearbyEntities(BoundingBox boundingBox);

    Item dropItem(Location location, ItemStack item);
}
