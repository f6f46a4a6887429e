// Stand-in of the WorldEdit API for the ZenveFen build and tests: only the members the plug-in calls.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.operation.ForwardExtentCopy;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockTypes;

/**
 * Builds the copy that puts the clipboard's origin at the target point.
 */
public class PasteBuilder {
    private final Clipboard clipboard;
    private final Extent targetExtent;
    private BlockVector3 to = BlockVector3.at(0, 0, 0);
    private boolean ignoreAirBlocks;

    PasteBuilder(ClipboardHolder holder, Extent targetExtent) {
        this.clipboard = holder.getClipboard();
        this.targetExtent = targetExtent;
    }

    public PasteBuilder to(BlockVector3 to) {
        this.to = to;
        return this;
    }

    public PasteBuilder ignoreAirBlocks(boolean ignoreAirBlocks) {
        this.ignoreAirBlocks = ignoreAirBlocks;
        return this;
    }

    public Operation build() {
        Extent destination = targetExtent;
        if (ignoreAirBlocks) {
            // Air in the clipboard leaves the target block as it is.
            destination = new Extent() {
                @Override
                public BlockState getBlock(BlockVector3 position) {
                    return targetExtent.getBlock(position);
                }

                @Override
                public boolean setBlock(BlockVector3 position, BlockState block) {
                    return block.getBlockType() != BlockTypes.AIR && targetExtent.setBlock(position, block);
                }
            };
        }
        return new ForwardExtentCopy(clipboard, clipboard.getRegion(), clipboard.getOrigin(), destination, to);
    }
}
