// Stand-in of the WorldEdit API for the ZenveFen build and tests: only the members the plug-in calls.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockTypes;

/**
 * Starts as air, with the origin at the region's minimum point. Positions outside the region
 * read as air and are not stored.
 */
public class BlockArrayClipboard implements Clipboard {
    private final Region region;
    private final BlockVector3 min;
    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    private final BlockState[] blocks;
    private BlockVector3 origin;

    public BlockArrayClipboard(Region region) {
        // The region is kept as passed, not cloned as in WorldEdit, so later changes to the
        // caller's region show in getRegion while min and the sizes stay as computed here.
        this.region = region;
        this.min = region.getMinimumPoint();
        BlockVector3 max = region.getMaximumPoint();
        this.sizeX = max.getX() - min.getX() + 1;
        this.sizeY = max.getY() - min.getY() + 1;
        this.sizeZ = max.getZ() - min.getZ() + 1;
        this.blocks = new BlockState[sizeX * sizeY * sizeZ];
        this.origin = min;
    }

    @Override
    public Region getRegion() {
        return region;
    }

    @Override
    public BlockVector3 getOrigin() {
        return origin;
    }

    @Override
    public void setOrigin(BlockVector3 origin) {
        this.origin = origin;
    }

    @Override
    public BlockState getBlock(BlockVector3 position) {
        int index = index(position);
        BlockState block = index < 0 ? null : blocks[index];
        return block == null ? BlockTypes.AIR.getDefaultState() : block;
    }

    @Override
    public boolean setBlock(BlockVector3 position, BlockState block) {
        int index = index(position);
        if (index < 0) {
            return false;
        }
        blocks[index] = block;
        return true;
    }

    private int index(BlockVector3 position) {
        int x = position.getX() - min.getX();
        int y = position.getY() - min.getY();
        int z = position.getZ() - min.getZ();
        if (x < 0 || y < 0 || z < 0 || x >= sizeX || y >= sizeY || z >= sizeZ) {
            return -1;
        }
        return (y * sizeZ + z) * sizeX + x;
    }
}
