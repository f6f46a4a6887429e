// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.NamespacedKey;

/**
 * The effect types, one instance per key; equal by identity. {@link #getName()} is the key in
 * upper case, and {@link #getByName(String)} reads it back.
 */
public final class PotionEffectType {
    /**
     * Holds only the 25 types registered below; keys of other vanilla effects, such as
     * health_boost or darkness, give null here but a type in Bukkit.
     */
    private static final Map<NamespacedKey, PotionEffectType> byKey = new HashMap<>();

    public static final PotionEffectType SPEED = register("speed");
    public static final PotionEffectType SLOWNESS = register("slowness");
    public static final PotionEffectType HASTE = register("haste");
    public static final PotionEffectType MINING_FATIGUE = register("mining_fatigue");
    public static final PotionEffectType STRENGTH = register("strength");
    public static final PotionEffectType INSTANT_HEALTH = register("instant_health");
    public static final PotionEffectType INSTANT_DAMAGE = register("instant_damage");
    public static final PotionEffectType JUMP_BOOST = register("jump_boost");
    public static final PotionEffectType NAUSEA = register("nausea");
    public static final PotionEffectType REGENERATION = register("regeneration");
    public static final PotionEffectType RESISTANCE = register("resistance");
    public static final PotionEffectType FIRE_RESISTANCE = register("fire_resistance");
    public static final PotionEffectType WATER_BREATHING = register("water_breathing");
    public static final PotionEffectType INVISIBILITY = register("invisibility");
    public static final PotionEffectType BLINDNESS = register("blindness");
    public static final PotionEffectType NIGHT_VISION = register("night_vision");
    public static final PotionEffectType HUNGER = register("hunger");
    public static final PotionEffectType WEAKNESS = register("weakness");
    public static final PotionEffectType POISON = register("poison");
    public static final PotionEffectType WITHER = register("wither");
    public static final PotionEffectType ABSORPTION = register("absorption");
    public static final PotionEffectType GLOWING = register("glowing");
    public static final PotionEffectType LEVITATION = register("levitation");
    public static final PotionEffectType LUCK = register("luck");
    public static final PotionEffectType SLOW_FALLING = register("slow_falling");

    private final NamespacedKey key;

    private PotionEffectType(NamespacedKey key) {
        this.key = key;
    }

    private static PotionEffectType register(String key) {
        PotionEffectType type = new PotionEffectType(NamespacedKey.minecraft(key));
        byKey.put(type.key, type);
        return type;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public String getName() {
        // The key in upper case, such as SLOWNESS or HASTE; Bukkit keeps older names for some
        // types (SLOW, FAST_DIGGING), which getByName here does not find.
        return key.getKey().toUpperCase(Locale.ROOT);
    }

    /**
     * Null for a key that names no effect type.
     */
    public static PotionEffectType getByKey(NamespacedKey key) {
        return key == null ? null : byKey.get(key);
    }

    /**
     * Case-insensitive; null for an unknown name.
     */
    public static PotionEffectType getByName(String name) {
        return byKey.get(NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT)));
    }

    @Override
    public String toString() {
        return "PotionEffectType[" + key + "]";
    }
}
