// Stand-in of the WorldEdit API for the ZenveFen build and tests: only the members the plug-in calls.
package com.sk89q.worldedit;

public abstract class WorldEditException extends Exception {
}
