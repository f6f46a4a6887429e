// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit.configuration;

/**
 * The root section of a configuration held in memory.
 */
public class MemoryConfiguration extends MemorySection {

    public MemoryConfiguration() {
    }
}
