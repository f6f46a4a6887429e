// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit.event;

/**
 * Holds no handlers here: an event class that declares a static getHandlerList() has handlers of
 * its own, so handlers of its superclass do not see it (as PlayerTeleportEvent and
 * PlayerMoveEvent). Every other event reaches handlers of any supertype.
 */
public final class HandlerList {
}
