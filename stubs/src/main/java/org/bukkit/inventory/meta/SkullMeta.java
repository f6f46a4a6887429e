// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

/**
 * The meta of a player head.
 */
public interface SkullMeta extends ItemMeta {

    /**
     * Null removes the owner. Always true.
     */
    boolean setOwningPlayer(OfflinePlayer owner);

    @Override
    SkullMeta clone();
}
