/*
 * Holds a loadout: main inventory contents, armour, an offhand item and potion effects. fromPlayer
 * captures a player's current inventory and effects, and apply replaces a player's inventory and
 * effects with the kit's. The getters and copy return item-by-item copies and a new effect list.
 * toMap and fromMap convert to and from a config map, with effects stored as maps of named fields
 * and item arrays fitted to 36 main and 4 armour slots on load.
 */
package com.zenvefen.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Kit {

    private final ItemStack[] contents;
    private final ItemStack[] armor;
    private final ItemStack offhand;
    private final List<PotionEffect> effects;

    public Kit(ItemStack[] contents, ItemStack[] armor, ItemStack offhand, List<PotionEffect> effects) {
        this.contents = contents;
        this.armor = armor;
        this.offhand = offhand;
        this.effects = effects;
    }

    public static Kit fromPlayer(Player player) {
        ItemStack[] contents = player.getInventory().getContents();
        ItemStack[] armor = player.getInventory().getArmorContents();
        ItemStack offhand = player.getInventory().getItemInOffHand();
        List<PotionEffect> effects = new ArrayList<>(player.getActivePotionEffects());
        return new Kit(contents, armor, offhand, effects);
    }

    public void apply(Player player) {
        // Clearing first empties any slot the kit's arrays do not cover before they are written.
        player.getInventory().clear();
        player.getInventory().setContents(contents);
        player.getInventory().setArmorContents(armor);
        player.getInventory().setItemInOffHand(offhand);
        // Every active effect is removed before the kit's effects are added, so the player ends
        // with only the kit's effects.
        player.getActivePotionEffects().forEach(effect -> player.removePotionEffect(effect.getType()));
        for (PotionEffect effect : effects) {
            player.addPotionEffect(effect);
        }
        // Sends the rewritten inventory to the player's client.
        player.updateInventory();
    }

    public ItemStack[] getContents() {
        // Each stack is cloned so editing the returned array or its items does not change the kit.
        return cloneArray(contents);
    }

    public ItemStack[] getArmor() {
        return cloneArray(armor);
    }

    public ItemStack getOffhand() {
        return offhand == null ? null : offhand.clone();
    }

    public List<PotionEffect> getEffects() {
        return new ArrayList<>(effects);
    }

    public Kit copy() {
        // Builds a new kit from the copying getters, so the two kits share no item stacks or
        // effect list.
        return new Kit(getContents(), getArmor(), getOffhand(), getEffects());
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // The arrays go into the map as they are; a YAML round trip returns them as lists, which
        // toArray handles.
        map.put("contents", contents);
        map.put("armor", armor);
        map.put("offhand", offhand);
        List<Map<String, Object>> effectList = new ArrayList<>();
        for (PotionEffect effect : effects) {
            Map<String, Object> e = new HashMap<>();
            // Effects are saved by type name with duration, amplifier and the three display flags.
            e.put("type", effect.getType().getName());
            e.put("duration", effect.getDuration());
            e.put("amplifier", effect.getAmplifier());
            e.put("ambient", effect.isAmbient());
            e.put("particles", effect.hasParticles());
            e.put("icon", effect.hasIcon());
            effectList.add(e);
        }
        map.put("effects", effectList);
        return map;
    }

    @SuppressWarnings("unchecked")
    public static Kit fromMap(Map<String, Object> map) {
        if (map == null) {
            // A null map gives an empty kit with the standard 36 main and 4 armour slots.
            return new Kit(new ItemStack[36], new ItemStack[4], null, new ArrayList<>());
        }

        // The saved lists, or the arrays of a map straight from toMap, are fitted to 36 main and 4
        // armour slots. For example, 41 saved entries keep the first 36, and 10 are padded with
        // nulls to 36.
        ItemStack[] contents = resize(toArray(map.getOrDefault("contents", new ArrayList<ItemStack>())), 36);
        ItemStack[] armor = resize(toArray(map.getOrDefault("armor", new ArrayList<ItemStack>())), 4);
        // A missing offhand key gives null, leaving the offhand empty when the kit is applied.
        ItemStack offhand = (ItemStack) map.get("offhand");
        List<Map<String, Object>> effectList = (List<Map<String, Object>>) map.getOrDefault("effects", new ArrayList<Map<String, Object>>());
        List<PotionEffect> effects = new ArrayList<>();
        for (Map<String, Object> e : effectList) {
            PotionEffectType type = PotionEffectType.getByName(String.valueOf(e.get("type")));
            // Effect types whose saved name is not recognised are skipped rather than failing the
            // whole load.
            if (type == null) {
                continue;
            }
            // Missing fields default to duration 0, amplifier 0, ambient off, and particles and
            // icon on.
            int duration = ((Number) e.getOrDefault("duration", 0)).intValue();
            int amplifier = ((Number) e.getOrDefault("amplifier", 0)).intValue();
            boolean ambient = Boolean.parseBoolean(String.valueOf(e.getOrDefault("ambient", false)));
            boolean particles = Boolean.parseBoolean(String.valueOf(e.getOrDefault("particles", true)));
            boolean icon = Boolean.parseBoolean(String.valueOf(e.getOrDefault("icon", true)));
            effects.add(new PotionEffect(type, duration, amplifier, ambient, particles, icon));
        }
        return new Kit(contents, armor, offhand, effects);
    }

    /**
     * toMap stores arrays; YAML gives them back as lists.
     */
    @SuppressWarnings("unchecked")
    private static ItemStack[] toArray(Object saved) {
        if (saved instanceof ItemStack[] array) {
            return array;
        }
        // Any value that is not an array is cast to a list of stacks and copied into a new array;
        // a missing key arrives as the empty default list and gives a zero-length array.
        return ((List<ItemStack>) saved).toArray(new ItemStack[0]);
    }

    private static ItemStack[] resize(ItemStack[] source, int size) {
        // The result always has exactly the requested size, and a null source gives an array of
        // empty slots.
        ItemStack[] out = new ItemStack[size];
        if (source == null) {
            return out;
        }
        int len = Math.min(source.length, size);
        System.arraycopy(source, 0, out, 0, len);
        return out;
    }

    private static ItemStack[] cloneArray(ItemStack[] source) {
        // Empty slots stay null; each non-null stack is cloned.
        ItemStack[] out = new ItemStack[source.length];
        for (int i = 0; i < source.length; i++) {
            ItemStack item = source[i];
            out[i] = item == null ? null : item.clone();
        }
        return out;
    }
}
