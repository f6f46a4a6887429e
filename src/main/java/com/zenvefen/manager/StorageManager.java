/*
 * Connects the managers to two storage backends: Storage for gamemodes, arenas, spawn and player
 * kits, and SocialStorage for friends. loadAll reads every source and then passes each result to
 * its manager's load, so the plugin's managers must exist before it is called. saveAll writes
 * gamemodes, arenas, spawn and friends; player kits are written separately through savePlayerKits,
 * which PlayerKitManager calls after each change.
 */
package com.zenvefen.manager;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Arena;
import com.zenvefen.model.Gamemode;
import com.zenvefen.model.PlayerKitData;
import com.zenvefen.model.SpawnData;
import com.zenvefen.storage.SocialStorage;
import com.zenvefen.storage.Storage;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StorageManager {

    private final ZenveFenPlugin plugin;
    private final Storage storage;
    private final SocialStorage socialStorage;

    public StorageManager(ZenveFenPlugin plugin, Storage storage, SocialStorage socialStorage) {
        this.plugin = plugin;
        this.storage = storage;
        this.socialStorage = socialStorage;
    }

    /**
     * All reads finish before any manager is loaded, so an exception while reading leaves every
     * manager's state as it was.
     */
    public void loadAll() {
        List<Gamemode> gamemodes = storage.loadGamemodes();
        List<Arena> arenas = storage.loadArenas();
        SpawnData spawn = storage.loadSpawn();
        Map<UUID, Set<UUID>> friends = socialStorage.loadFriends();
        Map<UUID, Map<String, PlayerKitData>> playerKits = storage.loadPlayerKits();

        plugin.getGamemodeManager().load(gamemodes);
        plugin.getArenaManager().load(arenas);
        plugin.getHotbarManager().setSpawnData(spawn);
        plugin.getFriendManager().load(friends);
        plugin.getPlayerKitManager().load(playerKits);
    }

    /**
     * Player kits are not included here; they are saved as they change.
     */
    public void saveAll() {
        saveGamemodes();
        saveArenas();
        saveSpawn();
        saveFriends(plugin.getFriendManager().exportData());
    }

    public void saveGamemodes() {
        storage.saveGamemodes(plugin.getGamemodeManager().getAll());
    }

    public void saveArenas() {
        storage.saveArenas(plugin.getArenaManager().getAll());
    }

    public void saveSpawn() {
        storage.saveSpawn(plugin.getHotbarManager().getSpawnData());
    }

    public void saveFriends(Map<UUID, Set<UUID>> friends) {
        socialStorage.saveFriends(friends);
    }

    public void savePlayerKits(Map<UUID, Map<String, PlayerKitData>> data) {
        storage.savePlayerKits(data);
    }
}
