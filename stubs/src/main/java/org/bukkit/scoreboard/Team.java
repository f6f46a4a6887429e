// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit.scoreboard;

import java.util.Set;

public interface Team {
    String getName();

    String getPrefix();

    void setPrefix(String prefix);

    /**
     * A copy; an entry is in at most one team of a scoreboard.
     */
    Set<String> getEntries();

    void addEntry(String entry);

    boolean removeEntry(String entry);

    boolean hasEntry(String entry);
}
