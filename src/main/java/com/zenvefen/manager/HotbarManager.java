/*
 * Gives players a single tagged "hotbar" item while they stand in the configured spawn world and
 * are neither in a match nor spectating, and hands back their earlier inventory when they leave
 * that world. applyIfEligible takes a snapshot once per player and then, depending on forceRefresh
 * and config, replaces the inventory. handleWorldUpdate chooses between applying and restoring,
 * and sendToSpawn resets the player before applying. The item carries a persistent byte under the
 * "hotbar-item" key, which is how isHotbarItem recognises it.
 */
package com.zenvefen.manager;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.InventorySnapshot;
import com.zenvefen.model.SpawnData;
import com.zenvefen.util.ItemBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class HotbarManager {
    private final ZenveFenPlugin plugin;
    /**
     * One snapshot per player UUID, taken the first time the player becomes eligible and dropped
     * by restoreIfStored, so later applies before a restore keep the first inventory.
     */
    private final Map<UUID, InventorySnapshot> stored = new HashMap<>();
    /**
     * Starts with a null location, so the null-location guards below treat the spawn as unset.
     */
    private SpawnData spawnData = new SpawnData(null);
    private final NamespacedKey hotbarKey;

    public HotbarManager(ZenveFenPlugin plugin) {
        this.plugin = plugin;
        this.hotbarKey = new NamespacedKey(plugin, "hotbar-item");
    }

    public void setSpawnData(SpawnData data) {
        // Null is swapped for an empty SpawnData so spawnData itself is never null.
        this.spawnData = (data == null) ? new SpawnData(null) : data;
    }

    public SpawnData getSpawnData() {
        return spawnData;
    }

    public void applyIfEligible(Player player, boolean forceRefresh) {
        // Guards run in order: feature flag (off by default), match or spectate, spawn world
        // present, then same world by case-insensitive name.
        if (!plugin.getConfig().getBoolean("spawnHotbar.enabled", false)) { return; }
        if (plugin.getMatchManager().isInMatch(player) || plugin.getSpectateManager().isSpectating(player)) { return; }
        if (spawnData.getLocation() == null || spawnData.getLocation().getWorld() == null) { return; }
        if (!player.getWorld().getName().equalsIgnoreCase(spawnData.getLocation().getWorld().getName())) { return; }
        if (!stored.containsKey(player.getUniqueId())) {
            stored.put(player.getUniqueId(), InventorySnapshot.fromPlayer(player));
        }
        // With forceRefresh false and enforceAlways unset, the snapshot is still taken but the
        // inventory is left unchanged.
        if (!forceRefresh && !plugin.getConfig().getBoolean("spawnHotbar.enforceAlways", false)) { return; }
        setHotbar(player);
    }

    public void handleWorldUpdate(Player player) {
        // With no spawn set, a world change neither applies nor restores, so any stored snapshot
        // stays in place.
        if (spawnData.getLocation() == null || spawnData.getLocation().getWorld() == null) { return; }
        boolean inSpawnWorld = player.getWorld().getName().equalsIgnoreCase(spawnData.getLocation().getWorld().getName());
        if (inSpawnWorld) {
            applyIfEligible(player, true);
        } else {
            restoreIfStored(player);
        }
    }

    public void restoreIfStored(Player player) {
        // Removing before applying means a snapshot is applied at most once.
        InventorySnapshot snapshot = stored.remove(player.getUniqueId());
        if (snapshot != null) {
            snapshot.apply(player);
        }
    }

    public void sendToSpawn(Player player) {
        if (spawnData.getLocation() == null) {
            plugin.sendMessage(player, plugin.getConfig().getString("messages.spawn-not-set"));
            return;
        }
        // The reset runs on the player's entity scheduler before the teleport, so applyIfEligible
        // afterwards sees the spawn world; if no snapshot existed yet, the one it takes is of the
        // just-cleared inventory.
        plugin.getScheduler().runAtEntity(player, () -> {
            player.setGameMode(GameMode.SURVIVAL);
            player.getInventory().clear();
            player.getInventory().setArmorContents(null);
            player.getInventory().setItemInOffHand(null);
            player.setHealth(player.getMaxHealth());
            player.setFoodLevel(20);
            player.setSaturation(20f);
            player.updateInventory();
            player.teleport(spawnData.getLocation());
            applyIfEligible(player, true);
        });
    }

    public boolean isHotbarItem(ItemStack item) {
        if (item == null) { return false; }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) { return false; }
        // Only the presence of the BYTE tag is checked, not its value.
        return meta.getPersistentDataContainer().has(hotbarKey, PersistentDataType.BYTE);
    }

    private void setHotbar(Player player) {
        Material material = Material.matchMaterial(plugin.getConfig().getString("spawnHotbar.item.material", "IRON_SWORD"));
        // An unknown material name from config falls back to IRON_SWORD.
        if (material == null) { material = Material.IRON_SWORD; }
        String name = plugin.getConfig().getString("spawnHotbar.item.name", "&aQueue");
        int slot = plugin.getConfig().getInt("spawnHotbar.item.slot", 0);
        ItemStack item = new ItemBuilder(material).name(name).build();
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.getPersistentDataContainer().set(hotbarKey, PersistentDataType.BYTE, (byte) 1);
            item.setItemMeta(meta);
        }
        // Clearing first leaves the tagged item as the only item in the inventory.
        player.getInventory().clear();
        player.getInventory().setItem(slot, item);
        player.updateInventory();
    }
}
