/*
 * Tracks a player's three kit loadouts (slots 1 to 3) and which slot is selected, and converts
 * them to and from a plain map. toMap writes a "selected" number and a "loadouts" map keyed by
 * slot strings. fromMap reads the same shape and accepts nested values either as plain maps or as
 * Bukkit ConfigurationSections. Slot numbers outside 1 to 3 are ignored when storing a kit and
 * reset the selection to 1.
 */
package com.zenvefen.model;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public class PlayerKitData {
    private int selectedSlot = 1;
    /**
     * Slot n lives at index n - 1, so the public slot range 1 to 3 maps to indices 0 to 2.
     */
    private final Kit[] loadouts = new Kit[3];

    public int getSelectedSlot() {
        return selectedSlot;
    }

    public void setSelectedSlot(int selectedSlot) {
        // An out-of-range value does not keep the previous selection: setSelectedSlot(5) or
        // setSelectedSlot(0) both leave slot 1 selected.
        if (selectedSlot < 1 || selectedSlot > 3) {
            this.selectedSlot = 1;
        } else {
            this.selectedSlot = selectedSlot;
        }
    }

    /**
     * Returns null both for an out-of-range slot and for a slot that has no kit, so callers cannot
     * tell the two apart.
     */
    public Kit getLoadout(int slot) {
        if (slot < 1 || slot > 3) {
            return null;
        }
        return loadouts[slot - 1];
    }

    public void setLoadout(int slot, Kit kit) {
        if (slot < 1 || slot > 3) {
            return;
        }
        loadouts[slot - 1] = kit;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("selected", selectedSlot);
        Map<String, Object> kits = new HashMap<>();
        // Empty slots are left out, so data holding only a slot 2 kit writes loadouts as {"2":
        // ...} with no "1" or "3" keys.
        for (int i = 0; i < loadouts.length; i++) {
            Kit kit = loadouts[i];
            if (kit != null) {
                kits.put(String.valueOf(i + 1), kit.toMap());
            }
        }
        map.put("loadouts", kits);
        return map;
    }

    public static PlayerKitData fromMap(Map<String, Object> map) {
        PlayerKitData data = new PlayerKitData();
        if (map == null) {
            return data;
        }
        // The value may arrive as a Number or as text such as "2". Text that is not a number is
        // ignored, which keeps the default slot 1.
        Object selected = map.getOrDefault("selected", 1);
        if (selected instanceof Number number) {
            data.setSelectedSlot(number.intValue());
        } else {
            try {
                data.setSelectedSlot(Integer.parseInt(String.valueOf(selected)));
            } catch (NumberFormatException ignored) {
            }
        }
        Object loadoutsObj = map.get("loadouts");
        Map<String, Object> loadoutsMap = null;
        if (loadoutsObj instanceof Map) {
            // Unchecked cast: the nested map's keys are assumed to be strings, which the slot
            // parsing below relies on.
            loadoutsMap = (Map<String, Object>) loadoutsObj;
        } else if (loadoutsObj instanceof ConfigurationSection section) {
            loadoutsMap = section.getValues(false);
        }
        if (loadoutsMap != null) {
            for (Map.Entry<String, Object> entry : loadoutsMap.entrySet()) {
                int slot;
                try {
                    // Keys that are not numbers are skipped. Numeric keys outside 1 to 3 parse
                    // here but are then dropped silently by setLoadout.
                    slot = Integer.parseInt(entry.getKey());
                } catch (NumberFormatException ignored) {
                    continue;
                }
                Map<String, Object> kitMap = null;
                if (entry.getValue() instanceof Map) {
                    kitMap = (Map<String, Object>) entry.getValue();
                } else if (entry.getValue() instanceof ConfigurationSection section) {
                    kitMap = section.getValues(false);
                }
                // Values that are neither a map nor a section leave the slot empty rather than
                // failing the whole load.
                if (kitMap != null) {
                    data.setLoadout(slot, Kit.fromMap(kitMap));
                }
            }
        }
        return data;
    }
}
