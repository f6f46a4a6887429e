// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit.inventory;

import com.zenvefen.standin.inventory.StandInItemMeta;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A stack of one material. getItemMeta hands out a copy, and setItemMeta stores a copy, so
 * changes to a meta only count once it is set back.
 */
public class ItemStack implements Cloneable, ConfigurationSerializable {
    private Material type;
    private int amount;
    private StandInItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "Material cannot be null");
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    /**
     * The meta is carried over to the new material (a head gets skull meta, AIR drops it).
     */
    public void setType(Material type) {
        this.type = Objects.requireNonNull(type, "Material cannot be null");
        if (meta != null) {
            meta = StandInItemMeta.forType(type, meta);
        }
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /**
     * A copy of this stack's meta (an empty one when none was set), or null for AIR.
     */
    public ItemMeta getItemMeta() {
        if (meta != null) {
            return meta.clone();
        }
        return StandInItemMeta.forType(type, null);
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    /**
     * Stores a copy of the meta; null removes it. Returns false (and changes nothing) for AIR or
     * for skull meta on another material.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        StandInItemMeta given = (StandInItemMeta) itemMeta;
        if (!given.isApplicable(type)) {
            return false;
        }
        meta = StandInItemMeta.forType(type, given);
        return true;
    }

    /**
     * Same material and meta; the amount is not compared.
     */
    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (stack == this) {
            return true;
        }
        return type == stack.type && hasItemMeta() == stack.hasItemMeta()
                && (!hasItemMeta() || meta.equals(stack.meta));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof ItemStack stack && amount == stack.amount && isSimilar(stack);
    }

    @Override
    public int hashCode() {
        int hash = 1;
        hash = hash * 31 + type.hashCode();
        hash = hash * 31 + amount;
        hash = hash * 31 + (hasItemMeta() ? meta.hashCode() : 0);
        return hash;
    }

    /**
     * A deep copy: the meta is copied as well.
     */
    @Override
    public ItemStack clone() {
        try {
            ItemStack stack = (ItemStack) super.clone();
            if (meta != null) {
                stack.meta = meta.clone();
            }
            return stack;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type.name() + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }

    /**
     * The material name, the amount when it is not 1, and the meta when it holds anything.
     */
    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("type", type.name());
        if (amount != 1) {
            result.put("amount", amount);
        }
        if (hasItemMeta()) {
            result.put("meta", meta.clone());
        }
        return result;
    }

    /**
     * Reads {@link #serialize()}; an unknown material name throws IllegalArgumentException.
     */
    public static ItemStack deserialize(Map<String, Object> args) {
        Material type = Material.valueOf(String.valueOf(args.get("type")));
        int amount = args.get("amount") instanceof Number number ? number.intValue() : 1;
        ItemStack stack = new ItemStack(type, amount);
        if (args.get("meta") instanceof ItemMeta itemMeta) {
            stack.setItemMeta(itemMeta);
        }
        return stack;
    }
}
