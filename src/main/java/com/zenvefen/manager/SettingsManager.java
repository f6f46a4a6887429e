package com.zenvefen.manager;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.PlayerSettings;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps each player's toggles in settings.yml in the data folder, one top-level section per UUID.
 * Neither storage backend holds settings, so this file is used whatever storage.type says.
 */
public class SettingsManager {

    private final ZenveFenPlugin plugin;
    private final Map<UUID, PlayerSettings> settings = new HashMap<>();
    private final File file;

    public SettingsManager(ZenveFenPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "settings.yml");
    }

    public void load() {
        settings.clear();
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        for (String key : config.getKeys(false)) {
            UUID uuid;
            try {
                uuid = UUID.fromString(key);
            } catch (IllegalArgumentException e) {
                continue;
            }
            // A missing toggle counts as on, the same as for a player with no entry.
            settings.put(uuid, new PlayerSettings(
                    config.getBoolean(key + ".duelRequests", true),
                    config.getBoolean(key + ".partyInvites", true),
                    config.getBoolean(key + ".friendRequests", true)));
        }
    }

    public void save() {
        FileConfiguration config = new YamlConfiguration();
        for (Map.Entry<UUID, PlayerSettings> entry : settings.entrySet()) {
            String key = entry.getKey().toString();
            config.set(key + ".duelRequests", entry.getValue().isDuelRequests());
            config.set(key + ".partyInvites", entry.getValue().isPartyInvites());
            config.set(key + ".friendRequests", entry.getValue().isFriendRequests());
        }
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save settings.yml: " + e.getMessage());
        }
    }

    /**
     * Never null. An unknown player gets every toggle on, and that object is kept, so callers may
     * change it and hand it back through update.
     */
    public PlayerSettings getSettings(UUID uuid) {
        return settings.computeIfAbsent(uuid, key -> new PlayerSettings(true, true, true));
    }

    /**
     * Writes the whole file at once, so a toggle survives a crash.
     */
    public void update(UUID uuid, PlayerSettings playerSettings) {
        settings.put(uuid, playerSettings);
        save();
    }
}
