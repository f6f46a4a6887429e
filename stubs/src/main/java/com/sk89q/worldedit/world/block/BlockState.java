// Stand-in of the WorldEdit API for the ZenveFen build and tests: only the members the plug-in calls.
package com.sk89q.worldedit.world.block;

/**
 * A block type without properties.
 */
public class BlockState {
    private final BlockType blockType;

    BlockState(BlockType blockType) {
        this.blockType = blockType;
    }

    public BlockType getBlockType() {
        return blockType;
    }
}
