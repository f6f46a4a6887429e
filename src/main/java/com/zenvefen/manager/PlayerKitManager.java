/*
 * Keeps each player's kit choices per gamemode in memory and writes the whole map to storage after
 * every change. Every read and write goes through getOrCreate, so even a read for an unseen player
 * or mode inserts an empty PlayerKitData, though reads never trigger a save. resolveKit returns
 * the loadout in the player's selected slot and falls back to the gamemode's own kit when that
 * slot is empty.
 */
package com.zenvefen.manager;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Gamemode;
import com.zenvefen.model.Kit;
import com.zenvefen.model.PlayerKitData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerKitManager {

    private final ZenveFenPlugin plugin;
    /**
     * Outer key is the player's UUID, inner key is the gamemode id.
     */
    private final Map<UUID, Map<String, PlayerKitData>> data = new HashMap<>();

    public PlayerKitManager(ZenveFenPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Clearing first makes this a full replacement of earlier state, and a null argument leaves
     * the manager empty. The inner maps are taken as given, not copied.
     */
    public void load(Map<UUID, Map<String, PlayerKitData>> loaded) {
        data.clear();
        if (loaded != null) {
            data.putAll(loaded);
        }
    }

    public Map<UUID, Map<String, PlayerKitData>> exportData() {
        // Shallow copy: only the outer map is new, so the inner maps and PlayerKitData objects are
        // the same ones this manager goes on changing.
        return new HashMap<>(data);
    }

    public int getSelectedSlot(UUID uuid, String gamemodeId) {
        PlayerKitData kitData = getOrCreate(uuid, gamemodeId);
        return kitData.getSelectedSlot();
    }

    public void setSelectedSlot(UUID uuid, String gamemodeId, int slot) {
        PlayerKitData kitData = getOrCreate(uuid, gamemodeId);
        kitData.setSelectedSlot(slot);
        // Each change persists the entire dataset, not just the edited entry.
        save();
    }

    public Kit getLoadout(UUID uuid, String gamemodeId, int slot) {
        PlayerKitData kitData = getOrCreate(uuid, gamemodeId);
        return kitData.getLoadout(slot);
    }

    public void setLoadout(UUID uuid, String gamemodeId, int slot, Kit kit) {
        PlayerKitData kitData = getOrCreate(uuid, gamemodeId);
        kitData.setLoadout(slot, kit);
        save();
    }

    /**
     * Without a player nothing is looked up or created; the gamemode's kit is returned, or null
     * when the gamemode is also null.
     */
    public Kit resolveKit(Player player, Gamemode gamemode) {
        if (player == null || gamemode == null) {
            return gamemode != null ? gamemode.getKit() : null;
        }
        PlayerKitData kitData = getOrCreate(player.getUniqueId(), gamemode.getId());
        Kit loadout = kitData.getLoadout(kitData.getSelectedSlot());
        if (loadout != null) {
            return loadout;
        }
        return gamemode.getKit();
    }

    /**
     * The copy keeps edits to the new loadout from changing the gamemode's kit; with no kit
     * available an empty one is built with 36 main slots and 4 armour slots.
     */
    public Kit createDefaultLoadout(Gamemode gamemode) {
        if (gamemode != null && gamemode.getKit() != null) {
            return gamemode.getKit().copy();
        }
        return new Kit(new ItemStack[36], new ItemStack[4], null, new ArrayList<>());
    }

    private PlayerKitData getOrCreate(UUID uuid, String gamemodeId) {
        Map<String, PlayerKitData> perMode = data.computeIfAbsent(uuid, key -> new HashMap<>());
        return perMode.computeIfAbsent(gamemodeId, key -> new PlayerKitData());
    }

    private void save() {
        // Without a storage manager the change stays in memory only.
        if (plugin.getStorageManager() != null) {
            plugin.getStorageManager().savePlayerKits(exportData());
        }
    }
}
