// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit.configuration.serialization;

import java.util.Map;

/**
 * An object a configuration can store. The class also needs a
 * {@code public static T deserialize(Map<String, Object>)} method and a registration in
 * {@link ConfigurationSerialization}.
 */
public interface ConfigurationSerializable {

    Map<String, Object> serialize();
}
