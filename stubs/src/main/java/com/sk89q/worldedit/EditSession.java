// Stand-in of the WorldEdit API for the ZenveFen build and tests: only the members the plug-in calls.
package com.sk89q.worldedit;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;

/**
 * Writes straight through to the world; close() has nothing left to flush.
 */
public class EditSession implements Extent, AutoCloseable {
    private final World world;

    EditSession(World world) {
        this.world = world;
    }

    @Override
    public BlockState getBlock(BlockVector3 position) {
        return world.getBlock(position);
    }

    @Override
    public boolean setBlock(BlockVector3 position, BlockState block) {
        return world.setBlock(position, block);
    }

    /**
     * Returns the number of blocks set.
     */
    public int setBlocks(Region region, BlockState block) {
        BlockVector3 min = region.getMinimumPoint();
        BlockVector3 max = region.getMaximumPoint();
        int count = 0;
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    if (setBlock(BlockVector3.at(x, y, z), block)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    @Override
    public void close() {
    }
}
