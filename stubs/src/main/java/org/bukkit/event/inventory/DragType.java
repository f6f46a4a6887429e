// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit.event.inventory;

/**
 * SINGLE puts one item in each slot (right button), EVEN splits the stack (left button).
 */
public enum DragType {
    SINGLE,
    EVEN
}
