// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit;

public enum GameMode {
    CREATIVE,
    SURVIVAL,
    ADVENTURE,
    SPECTATOR
}
