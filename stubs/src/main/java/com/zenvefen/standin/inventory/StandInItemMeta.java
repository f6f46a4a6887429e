// Part of the stand-in server for the ZenveFen build and tests: the meta of an item.
package com.zenvefen.standin.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * The meta of every item but a player head (see {@link StandInSkullMeta}). Serialized under the
 * alias "ItemMeta" with its kind under "meta-type".
 */
public class StandInItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private final Set<ItemFlag> itemFlags = EnumSet.noneOf(ItemFlag.class);
    private final StandInPersistentDataContainer persistentData;

    public StandInItemMeta() {
        this.persistentData = new StandInPersistentDataContainer();
    }

    /**
     * A deep copy of the common parts of another meta (none for null).
     */
    protected StandInItemMeta(StandInItemMeta from) {
        if (from == null) {
            this.persistentData = new StandInPersistentDataContainer();
            return;
        }
        this.displayName = from.displayName;
        this.lore = from.lore == null ? null : new ArrayList<>(from.lore);
        this.customModelData = from.customModelData;
        this.enchants.putAll(from.enchants);
        this.itemFlags.addAll(from.itemFlags);
        this.persistentData = from.persistentData.copy();
    }

    /**
     * The meta a stack of this material holds, copied from the given one (null for a fresh meta):
     * null for AIR, skull meta for a player head, plain meta otherwise.
     */
    public static StandInItemMeta forType(Material type, StandInItemMeta from) {
        if (type == Material.AIR) {
            return null;
        }
        // Only PLAYER_HEAD gets a meta of its own in this stub; Bukkit's item factory also gives
        // other materials their own meta types, such as PotionMeta for a potion or
        // LeatherArmorMeta for leather armour, so casting the meta of those to such a type fails
        // here.
        if (type == Material.PLAYER_HEAD) {
            return new StandInSkullMeta(from);
        }
        return new StandInItemMeta(from);
    }

    /**
     * True when this kind of meta fits the material (skull meta only fits a player head).
     */
    public boolean isApplicable(Material type) {
        return type != Material.AIR;
    }

    /**
     * True when nothing is set, so a stack holding it counts as having no meta.
     */
    public boolean isEmpty() {
        return displayName == null && lore == null && customModelData == null && enchants.isEmpty()
                && itemFlags.isEmpty() && persistentData.isEmpty();
    }

    protected String getMetaType() {
        return "UNSPECIFIC";
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name == null || name.isEmpty() ? null : name;
    }

    @Override
    public boolean hasLore() {
        return lore != null;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) {
            throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        }
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    @Override
    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    @Override
    public boolean hasEnchant(Enchantment ench) {
        return enchants.containsKey(ench);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchants));
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        Objects.requireNonNull(ench, "Enchantment cannot be null");
        if (ignoreLevelRestriction || (level >= ench.getStartLevel() && level <= ench.getMaxLevel())) {
            Integer old = enchants.put(ench, level);
            return old == null || old != level;
        }
        return false;
    }

    @Override
    public boolean removeEnchant(Enchantment ench) {
        return enchants.remove(ench) != null;
    }

    @Override
    public void addItemFlags(ItemFlag... flags) {
        Collections.addAll(itemFlags, flags);
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return Collections.unmodifiableSet(EnumSet.copyOf(itemFlags));
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }

    @Override
    public StandInItemMeta clone() {
        return new StandInItemMeta(this);
    }

    /**
     * Only the parts that are set: display-name, lore, custom-model-data, enchants (by key),
     * ItemFlags and PublicBukkitValues (the persistent data).
     */
    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("meta-type", getMetaType());
        if (displayName != null) {
            result.put("display-name", displayName);
        }
        if (lore != null) {
            result.put("lore", new ArrayList<>(lore));
        }
        if (customModelData != null) {
            result.put("custom-model-data", customModelData);
        }
        if (!enchants.isEmpty()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<Enchantment, Integer> entry : enchants.entrySet()) {
                map.put(entry.getKey().getKey().toString(), entry.getValue());
            }
            result.put("enchants", map);
        }
        if (!itemFlags.isEmpty()) {
            List<String> flags = new ArrayList<>();
            for (ItemFlag flag : itemFlags) {
                flags.add(flag.name());
            }
            result.put("ItemFlags", flags);
        }
        if (!persistentData.isEmpty()) {
            result.put("PublicBukkitValues", persistentData.serialize());
        }
        return result;
    }

    /**
     * Reads {@link #serialize()}. Unknown enchantments and flags are skipped.
     */
    public static StandInItemMeta deserialize(Map<String, Object> args) {
        // Only the SKULL meta-type is told apart here; any other meta-type value is read back as
        // plain meta, and keys that only such a kind of meta uses are ignored by read.
        StandInItemMeta meta = "SKULL".equals(args.get("meta-type")) ? new StandInSkullMeta(null) : new StandInItemMeta();
        meta.read(args);
        return meta;
    }

    protected void read(Map<String, Object> args) {
        if (args.get("display-name") != null) {
            setDisplayName(args.get("display-name").toString());
        }
        if (args.get("lore") instanceof List<?> list) {
            List<String> lines = new ArrayList<>();
            for (Object line : list) {
                lines.add(String.valueOf(line));
            }
            setLore(lines);
        }
        if (args.get("custom-model-data") instanceof Number number) {
            customModelData = number.intValue();
        }
        if (args.get("enchants") instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                String name = String.valueOf(entry.getKey());
                int colon = name.indexOf(':');
                NamespacedKey key = colon < 0 ? NamespacedKey.minecraft(name)
                        : new NamespacedKey(name.substring(0, colon), name.substring(colon + 1));
                Enchantment enchantment = Enchantment.getByKey(key);
                if (enchantment != null && entry.getValue() instanceof Number level) {
                    enchants.put(enchantment, level.intValue());
                }
            }
        }
        if (args.get("ItemFlags") instanceof List<?> list) {
            for (Object flag : list) {
                try {
                    itemFlags.add(ItemFlag.valueOf(String.valueOf(flag)));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        if (args.get("PublicBukkitValues") instanceof Map<?, ?> map) {
            persistentData.deserialize(map);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        StandInItemMeta other = (StandInItemMeta) obj;
        return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
                && Objects.equals(customModelData, other.customModelData) && enchants.equals(other.enchants)
                && itemFlags.equals(other.itemFlags) && persistentData.equals(other.persistentData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, enchants, itemFlags, persistentData);
    }

    @Override
    public String toString() {
        return getMetaType() + "_META:" + serialize();
    }
}
