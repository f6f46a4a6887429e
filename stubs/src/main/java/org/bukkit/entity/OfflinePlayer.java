// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

/**
 * In the real API this type is org.bukkit.OfflinePlayer; the plug-in never names it.
 */
public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOnline();
}
