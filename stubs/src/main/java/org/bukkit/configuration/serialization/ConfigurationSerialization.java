// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit.configuration.serialization;

import com.zenvefen.standin.inventory.StandInItemMeta;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.inventory.ItemStack;

/**
 * Registry of the serializable classes by alias, the value stored under the "==" key.
 */
public class ConfigurationSerialization {
    public static final String SERIALIZED_TYPE_KEY = "==";
    private static final Logger LOGGER = Logger.getLogger(ConfigurationSerialization.class.getName());
    private static final Map<String, Class<? extends ConfigurationSerializable>> aliases = new HashMap<>();

    static {
        registerClass(ItemStack.class);
        registerClass(StandInItemMeta.class, "ItemMeta");
    }

    private ConfigurationSerialization() {
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz) {
        registerClass(clazz, clazz.getName());
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz, String alias) {
        aliases.put(alias, clazz);
    }

    public static Class<? extends ConfigurationSerializable> getClassByAlias(String alias) {
        return aliases.get(alias);
    }

    /**
     * The alias of the class or of its nearest registered superclass (subclasses are read back
     * by that class); the class name when none is registered.
     */
    public static String getAlias(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Map.Entry<String, Class<? extends ConfigurationSerializable>> entry : aliases.entrySet()) {
                if (entry.getValue() == c) {
                    return entry.getKey();
                }
            }
        }
        return clazz.getName();
    }

    /**
     * Calls the static deserialize(Map) of the class named under "==". An unknown alias throws
     * IllegalArgumentException; a failing deserialize is logged and gives null.
     */
    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        Object alias = args.get(SERIALIZED_TYPE_KEY);
        if (alias == null) {
            throw new IllegalArgumentException("Args doesn't contain type key ('" + SERIALIZED_TYPE_KEY + "')");
        }
        Class<? extends ConfigurationSerializable> clazz = getClassByAlias(alias.toString());
        if (clazz == null) {
            throw new IllegalArgumentException("Specified class does not exist ('" + alias + "')");
        }
        return deserializeObject(args, clazz);
    }

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args, Class<? extends ConfigurationSerializable> clazz) {
        Method method;
        try {
            method = clazz.getMethod("deserialize", Map.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Could not deserialize " + clazz.getName() + ": no deserialize(Map) method", e);
        }
        try {
            return (ConfigurationSerializable) method.invoke(null, args);
        } catch (IllegalAccessException | InvocationTargetException | RuntimeException e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            LOGGER.log(Level.SEVERE, "Could not call method '" + method + "' of " + clazz + " for deserialization", cause);
            return null;
        }
    }
}
