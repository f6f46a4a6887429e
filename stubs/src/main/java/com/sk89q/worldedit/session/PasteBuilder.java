// Stand-in of the WorldEdit API for the ZenveFen build and tests: only the members the plug-in calls.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.operation.ForwardExtentCopy;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;

/**
 * Builds the copy that puts the clipboard's origin at the target point.
 */
public class PasteBuilder {
    private final Clipboard clipboard;
    private final Extent targetExtent;
    private BlockVector3 to = BlockVector3.at(0, 0, 0);

    PasteBuilder(ClipboardHolder holder, Extent targetExtent) {
        this.clipboard = holder.getClipboard();
        this.targetExtent = targetExtent;
    }

    public PasteBuilder to(BlockVector3 to) {
        this.to = to;
        return this;
    }

    /**
     * The plug-in always passes false: air in the clipboard is pasted too.
     */
    public PasteBuilder ignoreAirBlocks(boolean ignoreAirBlocks) {
        return this;
    }

    public Operation build() {
        return new ForwardExtentCopy(clipboard, clipboard.getRegion(), clipboard.getOrigin(), targetExtent, to);
    }
}
