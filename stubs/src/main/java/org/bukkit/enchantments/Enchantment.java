// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/**
 * The enchantments, one instance per key; equal by identity.
 */
public class Enchantment {
    private static final Map<NamespacedKey, Enchantment> byKey = new HashMap<>();

    public static final Enchantment PROTECTION = register("protection", 4);
    public static final Enchantment FEATHER_FALLING = register("feather_falling", 4);
    public static final Enchantment THORNS = register("thorns", 3);
    public static final Enchantment SHARPNESS = register("sharpness", 5);
    public static final Enchantment KNOCKBACK = register("knockback", 2);
    public static final Enchantment FIRE_ASPECT = register("fire_aspect", 2);
    public static final Enchantment EFFICIENCY = register("efficiency", 5);
    public static final Enchantment UNBREAKING = register("unbreaking", 3);
    public static final Enchantment POWER = register("power", 5);
    public static final Enchantment PUNCH = register("punch", 2);
    public static final Enchantment FLAME = register("flame", 1);
    public static final Enchantment INFINITY = register("infinity", 1);
    public static final Enchantment MENDING = register("mending", 1);

    private final NamespacedKey key;
    private final int maxLevel;

    private Enchantment(NamespacedKey key, int maxLevel) {
        this.key = key;
        this.maxLevel = maxLevel;
    }

    private static Enchantment register(String key, int maxLevel) {
        Enchantment enchantment = new Enchantment(NamespacedKey.minecraft(key), maxLevel);
        byKey.put(enchantment.key, enchantment);
        return enchantment;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public int getStartLevel() {
        return 1;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /**
     * Null for a key that names no enchantment.
     */
    public static Enchantment getByKey(NamespacedKey key) {
        // Only the thirteen enchantments registered above are known, so a vanilla key such as
        // minecraft:looting gives null here, while Bukkit's registry finds it.
        return key == null ? null : byKey.get(key);
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + "]";
    }
}
