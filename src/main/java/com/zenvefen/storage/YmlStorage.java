/*
 * Persists gamemodes, arenas, the spawn point, friend lists and per-player kits as five YAML files
 * in the plugin's data folder. init must run first, because it fills in the File fields that every
 * load and save reads. Each save builds a fresh YamlConfiguration from the given data and
 * overwrites the whole file, so anything not passed in is dropped. Save failures are logged as
 * warnings and not thrown. Loads skip entries whose keys or values have the wrong shape.
 */
package com.zenvefen.storage;

import com.zenvefen.model.Arena;
import com.zenvefen.model.Gamemode;
import com.zenvefen.model.PlayerKitData;
import com.zenvefen.model.SpawnData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class YmlStorage implements Storage {
    private final Plugin plugin;
    /**
     * These stay null until init runs.
     */
    private File gamemodeFile;
    private File arenaFile;
    private File spawnFile;
    private File friendsFile;
    private File playerKitsFile;

    public YmlStorage(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void init() throws Exception {
        gamemodeFile = new File(plugin.getDataFolder(), "gamemodes.yml");
        arenaFile = new File(plugin.getDataFolder(), "arenas.yml");
        spawnFile = new File(plugin.getDataFolder(), "spawn.yml");
        friendsFile = new File(plugin.getDataFolder(), "friends.yml");
        playerKitsFile = new File(plugin.getDataFolder(), "player-kits.yml");
        // The folder is created before the files because createNewFile throws IOException when the
        // parent directory is missing.
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
        // A freshly created file is empty, so the matching load method finds no keys and returns
        // an empty list, an empty map or SpawnData(null).
        if (!gamemodeFile.exists()) {
            gamemodeFile.createNewFile();
        }
        if (!arenaFile.exists()) {
            arenaFile.createNewFile();
        }
        if (!spawnFile.exists()) {
            spawnFile.createNewFile();
        }
        if (!friendsFile.exists()) {
            friendsFile.createNewFile();
        }
        if (!playerKitsFile.exists()) {
            playerKitsFile.createNewFile();
        }
    }

    @Override
    public List<Gamemode> loadGamemodes() {
        FileConfiguration config = YamlConfiguration.loadConfiguration(gamemodeFile);
        List<Gamemode> list = new ArrayList<>();
        // Each top-level key is one gamemode id; a top-level scalar has no section and is skipped.
        for (String key : config.getKeys(false)) {
            if (config.getConfigurationSection(key) == null) {
                continue;
            }
            // getValues(false) is shallow: nested sections arrive in the map as
            // ConfigurationSection objects, not as plain maps, and fromMap receives them in that
            // form.
            Map<String, Object> map = config.getConfigurationSection(key).getValues(false);
            list.add(Gamemode.fromMap(map));
        }
        return list;
    }

    @Override
    public void saveGamemodes(Collection<Gamemode> gamemodes) {
        // Because the config starts empty, a gamemode missing from the collection disappears from
        // the file. If two gamemodes share an id, the later createSection replaces the earlier
        // one.
        FileConfiguration config = new YamlConfiguration();
        for (Gamemode mode : gamemodes) {
            config.createSection(mode.getId(), mode.toMap());
        }
        try {
            config.save(gamemodeFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save gamemodes.yml: " + e.getMessage());
        }
    }

    @Override
    public List<Arena> loadArenas() {
        FileConfiguration config = YamlConfiguration.loadConfiguration(arenaFile);
        List<Arena> list = new ArrayList<>();
        for (String key : config.getKeys(false)) {
            // Same layout as gamemodes: one section per arena id, and scalar top-level values are
            // ignored.
            if (config.getConfigurationSection(key) == null) {
                continue;
            }
            Map<String, Object> map = config.getConfigurationSection(key).getValues(false);
            list.add(Arena.fromMap(map));
        }
        return list;
    }

    @Override
    public void saveArenas(Collection<Arena> arenas) {
        FileConfiguration config = new YamlConfiguration();
        for (Arena arena : arenas) {
            config.createSection(arena.getId(), arena.toMap());
        }
        try {
            config.save(arenaFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save arenas.yml: " + e.getMessage());
        }
    }

    @Override
    public SpawnData loadSpawn() {
        FileConfiguration config = YamlConfiguration.loadConfiguration(spawnFile);
        // An empty spawn.yml means no spawn has been set.
        if (config.getKeys(false).isEmpty()) {
            return new SpawnData(null);
        }
        // The whole root map, including the location key that saveSpawn writes, is handed to
        // fromMap.
        return SpawnData.fromMap(config.getValues(false));
    }

    @Override
    public void saveSpawn(SpawnData spawn) {
        FileConfiguration config = new YamlConfiguration();
        // Only the location entry of toMap is written. A null spawn saves an empty file, which
        // loadSpawn reads back as SpawnData(null).
        if (spawn != null) {
            config.set("location", spawn.toMap().get("location"));
        }
        try {
            config.save(spawnFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save spawn.yml: " + e.getMessage());
        }
    }

    @Override
    public Map<UUID, Set<UUID>> loadFriends() {
        FileConfiguration config = YamlConfiguration.loadConfiguration(friendsFile);
        Map<UUID, Set<UUID>> data = new HashMap<>();
        // Expected layout: friends.<owner uuid> mapped to a list of friend UUID strings.
        if (!config.isConfigurationSection("friends")) {
            return data;
        }
        for (String key : config.getConfigurationSection("friends").getKeys(false)) {
            UUID owner;
            try {
                owner = UUID.fromString(key);
            } catch (IllegalArgumentException e) {
                // Keys that do not parse as UUIDs are skipped along with their whole list.
                continue;
            }
            List<String> list = config.getStringList("friends." + key);
            Set<UUID> set = new HashSet<>();
            for (String entry : list) {
                try {
                    set.add(UUID.fromString(entry));
                } catch (IllegalArgumentException ignored) {
                }
            }
            data.put(owner, set);
        }
        return data;
    }

    @Override
    public void saveFriends(Map<UUID, Set<UUID>> friends) {
        FileConfiguration config = new YamlConfiguration();
        for (Map.Entry<UUID, Set<UUID>> entry : friends.entrySet()) {
            List<String> list = new ArrayList<>();
            for (UUID uuid : entry.getValue()) {
                list.add(uuid.toString());
            }
            // An owner with an empty set is written as an empty list, and loadFriends reads it
            // back as an empty set.
            config.set("friends." + entry.getKey(), list);
        }
        try {
            config.save(friendsFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save friends.yml: " + e.getMessage());
        }
    }

    @Override
    public Map<UUID, Map<String, PlayerKitData>> loadPlayerKits() {
        FileConfiguration config = YamlConfiguration.loadConfiguration(playerKitsFile);
        Map<UUID, Map<String, PlayerKitData>> data = new HashMap<>();
        // Expected layout: players.<uuid>.<mode key>, with each mode section holding one
        // PlayerKitData map.
        if (!config.isConfigurationSection("players")) {
            return data;
        }
        for (String playerKey : config.getConfigurationSection("players").getKeys(false)) {
            UUID uuid;
            try {
                uuid = UUID.fromString(playerKey);
            } catch (IllegalArgumentException e) {
                continue;
            }
            Map<String, PlayerKitData> perMode = new HashMap<>();
            for (String modeKey : config.getConfigurationSection("players." + playerKey).getKeys(false)) {
                // A mode key whose value is not a section is skipped, so that player keeps the
                // remaining modes.
                if (config.getConfigurationSection("players." + playerKey + "." + modeKey) == null) {
                    continue;
                }
                Map<String, Object> map = config.getConfigurationSection("players." + playerKey + "." + modeKey).getValues(false);
                perMode.put(modeKey, PlayerKitData.fromMap(map));
            }
            data.put(uuid, perMode);
        }
        return data;
    }

    @Override
    public void savePlayerKits(Map<UUID, Map<String, PlayerKitData>> data) {
        FileConfiguration config = new YamlConfiguration();
        for (Map.Entry<UUID, Map<String, PlayerKitData>> entry : data.entrySet()) {
            String playerKey = entry.getKey().toString();
            for (Map.Entry<String, PlayerKitData> modeEntry : entry.getValue().entrySet()) {
                // createSection builds the intermediate players and uuid sections. A player with
                // an empty kit map writes nothing and is absent after the next load.
                config.createSection("players." + playerKey + "." + modeEntry.getKey(), modeEntry.getValue().toMap());
            }
        }
        try {
            config.save(playerKitsFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save player-kits.yml: " + e.getMessage());
        }
    }
}
