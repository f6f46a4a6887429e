// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit.scoreboard;

public interface Scoreboard {
    /**
     * Throws IllegalArgumentException if the name is taken.
     */
    Team registerNewTeam(String name);

    Team getTeam(String name);

    /**
     * Throws IllegalArgumentException if the name is taken.
     */
    @Deprecated
    Objective registerNewObjective(String name, String criteria, String displayName);

    Objective getObjective(String name);
}
