// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataHolder;

/**
 * The extra data of an item: display name, lore, custom model data, enchantments, flags and
 * persistent data.
 */
public interface ItemMeta extends Cloneable, ConfigurationSerializable, PersistentDataHolder {

    boolean hasDisplayName();

    /**
     * Null when there is no display name.
     */
    String getDisplayName();

    /**
     * Null or an empty string removes the display name.
     */
    void setDisplayName(String name);

    boolean hasLore();

    /**
     * A mutable copy of the lore, or null when there is none.
     */
    List<String> getLore();

    /**
     * Stores a copy; null or an empty list removes the lore.
     */
    void setLore(List<String> lore);

    boolean hasCustomModelData();

    /**
     * Throws IllegalStateException when there is none; check {@link #hasCustomModelData()} first.
     */
    int getCustomModelData();

    /**
     * Null removes the custom model data.
     */
    void setCustomModelData(Integer data);

    boolean hasEnchants();

    boolean hasEnchant(Enchantment ench);

    /**
     * An unmodifiable copy.
     */
    Map<Enchantment, Integer> getEnchants();

    /**
     * Outside the enchantment's level range only with ignoreLevelRestriction. True when the meta
     * changed.
     */
    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

    /**
     * True when the enchantment was there.
     */
    boolean removeEnchant(Enchantment ench);

    void addItemFlags(ItemFlag... itemFlags);

    Set<ItemFlag> getItemFlags();

    ItemMeta clone();
}
