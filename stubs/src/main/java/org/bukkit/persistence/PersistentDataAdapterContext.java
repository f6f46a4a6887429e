// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit.persistence;

/**
 * Handed to {@link PersistentDataType} conversions.
 */
public interface PersistentDataAdapterContext {

    PersistentDataContainer newPersistentDataContainer();
}
