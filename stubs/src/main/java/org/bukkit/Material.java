// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit;

import java.util.Locale;

/**
 * The materials the plug-in, its config and its tests name. The number is the vanilla stack size.
 */
public enum Material {
    AIR,
    ANVIL,
    ARROW,
    BARRIER,
    BEACON,
    BEDROCK,
    BLACK_STAINED_GLASS_PANE,
    BLACK_WOOL,
    BLUE_BED(1),
    BOOK,
    BOW(1),
    CARVED_PUMPKIN,
    CHEST,
    CLOCK,
    COBBLESTONE,
    COOKED_BEEF,
    DIAMOND_BOOTS(1),
    DIAMOND_CHESTPLATE(1),
    DIAMOND_HELMET(1),
    DIAMOND_LEGGINGS(1),
    DIAMOND_SWORD(1),
    DIRT,
    ELYTRA(1),
    ENDER_EYE,
    ENDER_PEARL(16),
    FEATHER,
    FERMENTED_SPIDER_EYE,
    FLINT_AND_STEEL(1),
    GHAST_TEAR,
    GLASS,
    GOLDEN_APPLE,
    GOLDEN_CARROT,
    GOLD_BLOCK,
    GRASS_BLOCK,
    GRAY_DYE,
    GRAY_WOOL,
    GREEN_WOOL,
    IRON_BOOTS(1),
    IRON_CHESTPLATE(1),
    IRON_HELMET(1),
    IRON_LEGGINGS(1),
    IRON_SWORD(1),
    ITEM_FRAME,
    KNOWLEDGE_BOOK(1),
    LAVA_BUCKET(1),
    LEATHER_BOOTS(1),
    LEATHER_CHESTPLATE(1),
    LEATHER_HELMET(1),
    LEATHER_LEGGINGS(1),
    LIGHT_GRAY_STAINED_GLASS_PANE,
    LIME_DYE,
    LIME_WOOL,
    MAGENTA_WOOL,
    MAGMA_CREAM,
    NAME_TAG,
    NETHERITE_BOOTS(1),
    NETHERITE_CHESTPLATE(1),
    NETHERITE_HELMET(1),
    NETHERITE_LEGGINGS(1),
    OAK_PLANKS,
    OAK_SIGN(16),
    OBSIDIAN,
    ORANGE_WOOL,
    PAPER,
    PINK_WOOL,
    PLAYER_HEAD,
    PLAYER_WALL_HEAD,
    POTION(1),
    PUFFERFISH,
    PURPLE_WOOL,
    REDSTONE,
    RED_BED(1),
    RED_STAINED_GLASS_PANE,
    RED_WOOL,
    RESPAWN_ANCHOR,
    SAND,
    SHIELD(1),
    SLIME_BALL,
    SPLASH_POTION(1),
    STONE,
    STRUCTURE_BLOCK,
    SUGAR,
    TNT,
    TOTEM_OF_UNDYING(1),
    TURTLE_HELMET(1),
    WATER_BUCKET(1),
    YELLOW_WOOL;

    private final int maxStack;

    Material() {
        this(64);
    }

    Material(int maxStack) {
        this.maxStack = maxStack;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    public boolean isAir() {
        return this == AIR;
    }

    /**
     * Strips "minecraft:", upper-cases, turns white space into '_' and drops other non-word
     * characters; null when nothing matches.
     */
    public static Material matchMaterial(String name) {
        String filtered = name;
        if (filtered.startsWith(NamespacedKey.MINECRAFT + ":")) {
            filtered = filtered.substring(NamespacedKey.MINECRAFT.length() + 1);
        }
        filtered = filtered.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
        try {
            return valueOf(filtered);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
