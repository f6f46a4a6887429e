/*
 * Holds a gamemode's settings: display name, enabled flag, icon, kit, allowed arena ids, prepot
 * effects and several rule flags. The icon is either a stored item copy or built from a material
 * plus custom model data, and setIconItem keeps those two values in step with the item. Turning on
 * onlyBreakPlaced forces blockBreak off, both in its setter and after loading. toMap and fromMap
 * convert to and from a config map, handing the kit to Kit and each prepot entry to PrepotData,
 * and accepting nested values as plain maps or configuration sections. The arena set and prepot
 * map are returned live, so callers edit them in place.
 */
package com.zenvefen.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffectType;

public class Gamemode {

    private final String id;
    private String displayName;
    private boolean enabled;
    private Material iconMaterial;
    /**
     * -1 means no custom model data is applied to the built icon.
     */
    private int customModelData;
    private ItemStack iconItem;
    private Kit kit;
    private final Set<String> allowedArenas;
    private boolean fullSaturation;
    private boolean prepotEnabled;
    /**
     * Keyed by the key part of a potion effect type's namespaced key, for example "speed"; entries
     * stay in the order they were first added.
     */
    private final Map<String, PrepotData> prepotEffects;
    private boolean blockBreak;
    private boolean blockPlace;
    private boolean naturalRegen;
    private boolean onlyBreakPlaced;
    private boolean lootDrops;
    private boolean healthDisplay;

    /**
     * Defaults: enabled, iron sword icon, an empty kit with 36 main and 4 armour slots, blockPlace
     * and naturalRegen on, and onlyBreakPlaced on, which keeps blockBreak off.
     */
    public Gamemode(String id) {
        this.id = id;
        this.displayName = id;
        this.enabled = true;
        this.iconMaterial = Material.IRON_SWORD;
        this.customModelData = -1;
        this.iconItem = null;
        this.kit = new Kit(new org.bukkit.inventory.ItemStack[36], new org.bukkit.inventory.ItemStack[4], null, new ArrayList<>());
        this.allowedArenas = new HashSet<>();
        this.fullSaturation = false;
        this.prepotEnabled = false;
        this.prepotEffects = new LinkedHashMap<>();
        this.blockBreak = false;
        this.blockPlace = true;
        this.naturalRegen = true;
        this.onlyBreakPlaced = true;
        this.lootDrops = false;
        this.healthDisplay = false;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Material getIconMaterial() {
        return iconMaterial;
    }

    public void setIconMaterial(Material iconMaterial) {
        this.iconMaterial = iconMaterial;
    }

    /**
     * A stored icon copy takes precedence; otherwise a stack is built from the material, with
     * model data added only when it is 0 or more and the stack has meta.
     */
    public ItemStack getIconItem() {
        if (iconItem != null) {
            return iconItem.clone();
        }
        ItemStack item = new ItemStack(iconMaterial);
        if (customModelData >= 0) {
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setCustomModelData(customModelData);
                item.setItemMeta(meta);
            }
        }
        return item;
    }

    /**
     * Passing null clears the stored item but keeps the current material and model data, so
     * getIconItem then builds from those values.
     */
    public void setIconItem(ItemStack iconItem) {
        this.iconItem = iconItem == null ? null : iconItem.clone();
        if (this.iconItem != null) {
            this.iconMaterial = this.iconItem.getType();
            ItemMeta meta = this.iconItem.getItemMeta();
            if (meta != null && meta.hasCustomModelData()) {
                this.customModelData = meta.getCustomModelData();
            } else {
                // A new item without model data resets the number to -1 so a previous value is not
                // carried over.
                this.customModelData = -1;
            }
        }
    }

    public int getCustomModelData() {
        return customModelData;
    }

    /**
     * Only affects the built icon; while an icon item is stored, getIconItem returns that item
     * unchanged.
     */
    public void setCustomModelData(int customModelData) {
        this.customModelData = customModelData;
    }

    public Kit getKit() {
        return kit;
    }

    public void setKit(Kit kit) {
        this.kit = kit;
    }

    public Set<String> getAllowedArenas() {
        return allowedArenas;
    }

    public boolean isFullSaturation() {
        return fullSaturation;
    }

    public void setFullSaturation(boolean fullSaturation) {
        this.fullSaturation = fullSaturation;
    }

    public boolean isPrepotEnabled() {
        return prepotEnabled;
    }

    public void setPrepotEnabled(boolean prepotEnabled) {
        this.prepotEnabled = prepotEnabled;
    }

    /**
     * The first lookup for a type creates and stores a fresh PrepotData, so reading also adds an
     * entry that toMap will save.
     */
    public PrepotData getPrepotData(PotionEffectType type) {
        String key = type.getKey().getKey();
        PrepotData data = prepotEffects.get(key);
        if (data == null) {
            data = new PrepotData();
            prepotEffects.put(key, data);
        }
        return data;
    }

    public Map<String, PrepotData> getPrepotEffects() {
        return prepotEffects;
    }

    public boolean isBlockBreak() {
        return blockBreak;
    }

    public void setBlockBreak(boolean blockBreak) {
        this.blockBreak = blockBreak;
    }

    public boolean isBlockPlace() {
        return blockPlace;
    }

    public void setBlockPlace(boolean blockPlace) {
        this.blockPlace = blockPlace;
    }

    public boolean isNaturalRegen() {
        return naturalRegen;
    }

    public void setNaturalRegen(boolean naturalRegen) {
        this.naturalRegen = naturalRegen;
    }

    public boolean isOnlyBreakPlaced() {
        return onlyBreakPlaced;
    }

    public void setOnlyBreakPlaced(boolean onlyBreakPlaced) {
        this.onlyBreakPlaced = onlyBreakPlaced;
        // Enabling turns blockBreak off; disabling leaves blockBreak as it was.
        if (onlyBreakPlaced) {
            this.blockBreak = false;
        }
    }

    public boolean isLootDrops() {
        return lootDrops;
    }

    public void setLootDrops(boolean lootDrops) {
        this.lootDrops = lootDrops;
    }

    public boolean isHealthDisplay() {
        return healthDisplay;
    }

    public void setHealthDisplay(boolean healthDisplay) {
        this.healthDisplay = healthDisplay;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("displayName", displayName);
        map.put("enabled", enabled);
        // The material is saved by enum name; fromMap reads it back with Material.valueOf.
        map.put("iconMaterial", iconMaterial.name());
        map.put("customModelData", customModelData);
        map.put("iconItem", iconItem);
        map.put("kit", kit.toMap());
        // The set is copied into a list for the map; order is whatever the HashSet yields.
        map.put("allowedArenas", new ArrayList<>(allowedArenas));
        map.put("fullSaturation", fullSaturation);
        map.put("prepotEnabled", prepotEnabled);
        map.put("blockBreak", blockBreak);
        map.put("blockPlace", blockPlace);
        map.put("naturalRegen", naturalRegen);
        map.put("onlyBreakPlaced", onlyBreakPlaced);
        map.put("lootDrops", lootDrops);
        map.put("healthDisplay", healthDisplay);
        // Each prepot entry is converted through PrepotData.toMap into a nested map under its
        // effect key.
        Map<String, Object> prepotMap = new HashMap<>();
        for (Map.Entry<String, PrepotData> entry : prepotEffects.entrySet()) {
            prepotMap.put(entry.getKey(), entry.getValue().toMap());
        }
        map.put("prepotEffects", prepotMap);
        return map;
    }

    @SuppressWarnings("unchecked")
    public static Gamemode fromMap(Map<String, Object> map) {
        String id = String.valueOf(map.get("id"));
        Gamemode mode = new Gamemode(id);
        mode.displayName = String.valueOf(map.getOrDefault("displayName", id));
        mode.enabled = Boolean.parseBoolean(String.valueOf(map.getOrDefault("enabled", true)));
        try {
            // Material.valueOf throws IllegalArgumentException for an unknown name, which falls
            // back to the iron sword.
            mode.iconMaterial = Material.valueOf(String.valueOf(map.getOrDefault("iconMaterial", "IRON_SWORD")));
        } catch (IllegalArgumentException ex) {
            mode.iconMaterial = Material.IRON_SWORD;
        }
        // The saved value is read as a Number, and -1 is used when the key is absent.
        mode.customModelData = ((Number) map.getOrDefault("customModelData", -1)).intValue();
        Object iconObj = map.get("iconItem");
        // A saved icon item overrides the material and model data; unlike setIconItem, an item
        // without model data keeps the number read above.
        if (iconObj instanceof ItemStack) {
            mode.iconItem = ((ItemStack) iconObj).clone();
            mode.iconMaterial = mode.iconItem.getType();
            ItemMeta meta = mode.iconItem.getItemMeta();
            if (meta != null && meta.hasCustomModelData()) {
                mode.customModelData = meta.getCustomModelData();
            }
        }
        Object kitObj = map.get("kit");
        Map<String, Object> kitMap = null;
        // A kit that is neither a map nor a section leaves kitMap null, and Kit.fromMap then
        // returns an empty kit.
        if (kitObj instanceof Map) {
            kitMap = (Map<String, Object>) kitObj;
        } else if (kitObj instanceof org.bukkit.configuration.ConfigurationSection) {
            kitMap = ((org.bukkit.configuration.ConfigurationSection) kitObj).getValues(false);
        }
        mode.kit = Kit.fromMap(kitMap);
        List<String> arenas = (List<String>) map.getOrDefault("allowedArenas", new ArrayList<String>());
        // Arena ids are added to the set, so duplicates in the saved list collapse into one.
        mode.allowedArenas.addAll(arenas);
        mode.fullSaturation = Boolean.parseBoolean(String.valueOf(map.getOrDefault("fullSaturation", false)));
        mode.prepotEnabled = Boolean.parseBoolean(String.valueOf(map.getOrDefault("prepotEnabled", false)));
        mode.blockBreak = Boolean.parseBoolean(String.valueOf(map.getOrDefault("blockBreak", false)));
        mode.blockPlace = Boolean.parseBoolean(String.valueOf(map.getOrDefault("blockPlace", true)));
        mode.naturalRegen = Boolean.parseBoolean(String.valueOf(map.getOrDefault("naturalRegen", true)));
        mode.onlyBreakPlaced = Boolean.parseBoolean(String.valueOf(map.getOrDefault("onlyBreakPlaced", true)));
        mode.lootDrops = Boolean.parseBoolean(String.valueOf(map.getOrDefault("lootDrops", false)));
        mode.healthDisplay = Boolean.parseBoolean(String.valueOf(map.getOrDefault("healthDisplay", false)));
        // Applies the setter's rule to loaded data: a saved blockBreak of true is dropped when
        // onlyBreakPlaced is true or missing, since it defaults to true.
        if (mode.onlyBreakPlaced) {
            mode.blockBreak = false;
        }
        Object prepotObj = map.get("prepotEffects");
        Map<String, Object> prepotMap = null;
        if (prepotObj instanceof Map) {
            prepotMap = (Map<String, Object>) prepotObj;
        } else if (prepotObj instanceof org.bukkit.configuration.ConfigurationSection) {
            prepotMap = ((org.bukkit.configuration.ConfigurationSection) prepotObj).getValues(false);
        }
        if (prepotMap != null) {
            // Each value may be a map or a section; anything else passes null to
            // PrepotData.fromMap under the same key.
            for (Map.Entry<String, Object> entry : prepotMap.entrySet()) {
                Map<String, Object> dataMap = null;
                if (entry.getValue() instanceof Map) {
                    dataMap = (Map<String, Object>) entry.getValue();
                } else if (entry.getValue() instanceof org.bukkit.configuration.ConfigurationSection) {
                    dataMap = ((org.bukkit.configuration.ConfigurationSection) entry.getValue()).getValues(false);
                }
                mode.prepotEffects.put(entry.getKey(), PrepotData.fromMap(dataMap));
            }
        }
        return mode;
    }
}
