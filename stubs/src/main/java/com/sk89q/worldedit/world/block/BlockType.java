// Stand-in of the WorldEdit API for the ZenveFen build and tests: only the members the plug-in calls.
package com.sk89q.worldedit.world.block;

public class BlockType {
    private final String id;
    private final BlockState defaultState;

    BlockType(String id) {
        this.id = id;
        this.defaultState = new BlockState(this);
    }

    public String getId() {
        return id;
    }

    public BlockState getDefaultState() {
        return defaultState;
    }
}
