// Stand-in of the WorldEdit API for the ZenveFen build and tests: only the members the plug-in calls.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;

public interface Operation {
    /**
     * Does the work, and returns the next operation or null when done.
     */
    Operation resume() throws WorldEditException;
}
