/*
 * Declares the persistence contract for gamemodes, arenas, the spawn point, friend lists and
 * per-player kit loadouts, with init as the only method that may throw a checked exception.
 */
package com.zenvefen.storage;

import com.zenvefen.model.Arena;
import com.zenvefen.model.Gamemode;
import com.zenvefen.model.SpawnData;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public interface Storage {
    void init() throws Exception;

    List<Gamemode> loadGamemodes();

    void saveGamemodes(Collection<Gamemode> gamemodes);

    List<Arena> loadArenas();

    void saveArenas(Collection<Arena> arenas);

    SpawnData loadSpawn();

    void saveSpawn(SpawnData spawn);

    Map<UUID, Set<UUID>> loadFriends();

    void saveFriends(Map<UUID, Set<UUID>> friends);

    /**
     * Keyed by player UUID and then by gamemode key, each PlayerKitData holding one player's
     * loadouts for one gamemode.
     */
    java.util.Map<java.util.UUID, java.util.Map<String, com.zenvefen.model.PlayerKitData>> loadPlayerKits();

    void savePlayerKits(java.util.Map<java.util.UUID, java.util.Map<String, com.zenvefen.model.PlayerKitData>> data);

    /**
     * Releases what init opened. YML storage holds nothing open.
     */
    default void close() {
    }
}
