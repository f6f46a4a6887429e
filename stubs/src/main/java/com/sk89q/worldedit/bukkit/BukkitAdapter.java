// Stand-in of the WorldEdit API for the ZenveFen build and tests: only the members the plug-in calls.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;

public final class BukkitAdapter {
    private BukkitAdapter() {
    }

    public static World adapt(org.bukkit.World world) {
        return new World(world);
    }
}
