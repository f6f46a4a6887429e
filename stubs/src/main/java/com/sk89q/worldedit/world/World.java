// Stand-in of the WorldEdit API for the ZenveFen build and tests: only the members the plug-in calls.
package com.sk89q.worldedit.world;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockTypes;

import org.bukkit.Material;

/**
 * An interface in the real API. Here a class that reads and writes the blocks of a Bukkit world,
 * with block type ids equal to Material names.
 */
public class World implements Extent {
    private final org.bukkit.World world;

    public World(org.bukkit.World world) {
        this.world = world;
    }

    @Override
    public BlockState getBlock(BlockVector3 position) {
        Material type = world.getBlockAt(position.getX(), position.getY(), position.getZ()).getType();
        return BlockTypes.get(type.name()).getDefaultState();
    }

    @Override
    public boolean setBlock(BlockVector3 position, BlockState block) {
        Material type = Material.valueOf(block.getBlockType().getId());
        world.getBlockAt(position.getX(), position.getY(), position.getZ()).setType(type);
        return true;
    }
}
