// Stand-in of the WorldEdit API for the ZenveFen build and tests: only the members the plug-in calls.
package com.sk89q.worldedit.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The stand-in server creates this by reflection and registers it, enabled, as "WorldEdit".
 */
public class WorldEditPlugin extends JavaPlugin {
}
