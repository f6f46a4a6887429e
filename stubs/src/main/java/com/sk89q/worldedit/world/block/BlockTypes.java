// Stand-in of the WorldEdit API for the ZenveFen build and tests: only the members the plug-in calls.
package com.sk89q.worldedit.world.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One BlockType per id, so types compare by identity.
 */
public final class BlockTypes {
    private static final Map<String, BlockType> TYPES = new ConcurrentHashMap<>();

    public static final BlockType AIR = get("AIR");

    private BlockTypes() {
    }

    public static BlockType get(String id) {
        return TYPES.computeIfAbsent(id, BlockType::new);
    }
}
