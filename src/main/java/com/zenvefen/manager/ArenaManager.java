/*
 * Keeps the server's arenas in memory by id and picks a free, usable one for a match. A caller
 * fills the registry through load, or edits it through add and remove, before any lookup.
 * findAvailableArena filters on the enabled and in-use flags, the gamemode's allowed list and
 * isArenaReady, then picks at random. Readiness relies on the WorldEdit adapter being available
 * and on an arena snapshot file existing on disk.
 */
package com.zenvefen.manager;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Arena;
import com.zenvefen.model.Gamemode;
import com.zenvefen.util.WorldEditAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;

public class ArenaManager {

    private final ZenveFenPlugin plugin;
    private final WorldEditAdapter worldEdit;
    /**
     * Keyed by arena id in insertion order, so getAll and the arena search see arenas in the order
     * they were loaded or added.
     */
    private final Map<String, Arena> arenas = new LinkedHashMap<String, Arena>();

    public ArenaManager(ZenveFenPlugin plugin, WorldEditAdapter worldEdit) {
        this.plugin = plugin;
        this.worldEdit = worldEdit;
    }

    /**
     * Replaces the whole registry and clears each arena's in-use flag. If two arenas share an id,
     * the later one wins but keeps the first one's place in the order.
     */
    public void load(List<Arena> list) {
        arenas.clear();
        for (Arena arena : list) {
            arena.setInUse(false);
            arenas.put(arena.getId(), arena);
        }
    }

    public List<Arena> getAll() {
        return new ArrayList<Arena>(arenas.values());
    }

    public Arena getById(String id) {
        return arenas.get(id);
    }

    public void add(Arena arena) {
        arenas.put(arena.getId(), arena);
    }

    public void remove(String id) {
        arenas.remove(id);
    }

    public boolean exists(String id) {
        return arenas.containsKey(id);
    }

    /**
     * Example: "Sky Arena!" becomes "skyarena"; if that id is taken, the loop tries "skyarena1",
     * "skyarena2" and so on until one is free. Input with no letters, digits or underscores falls
     * back to "arena".
     */
    public String generateId(String base) {
        String clean = base.toLowerCase().replace(" ", "").replaceAll("[^a-z0-9_]", "");
        if (clean.isEmpty()) {
            clean = "arena";
        }
        String id = clean;
        int i = 1;
        while (exists(id)) {
            id = clean + i;
            i++;
        }
        return id;
    }

    public Arena findAvailableArena(Gamemode gamemode) {
        return findAvailableArena(gamemode, false);
    }

    /**
     * An empty allowed list means the gamemode accepts every arena. Returns null when nothing
     * passes the filters. It never sets the in-use flag on the arena it returns.
     */
    public Arena findAvailableArena(Gamemode gamemode, boolean needsCenterSpawn) {
        List<String> allowed = new ArrayList<String>(gamemode.getAllowedArenas());
        List<Arena> available = new ArrayList<Arena>();

        for (Arena arena : arenas.values()) {
            if (!arena.isEnabled() || arena.isInUse()) {
                continue;
            }
            if (!allowed.isEmpty() && !allowed.contains(arena.getId())) {
                continue;
            }
            if (!isArenaReady(arena)) {
                continue;
            }
            if (needsCenterSpawn && arena.getCenterSpawn() == null) {
                continue;
            }
            available.add(arena);
        }

        if (available.isEmpty()) {
            return null;
        }
        return available.get(ThreadLocalRandom.current().nextInt(available.size()));
    }

    public boolean isArenaReady(Arena arena) {
        Location spawn1 = arena.getSpawn1();
        Location spawn2 = arena.getSpawn2();
        if (spawn1 == null || spawn2 == null) {
            return false;
        }
        if (arena.getCorner1() == null || arena.getCorner2() == null) {
            return false;
        }
        if (!worldEdit.isAvailable()) {
            return false;
        }
        return worldEdit.getSnapshotFile(arena).exists();
    }

    /**
     * Stricter than isArenaReady because it also needs a spectator spawn.
     */
    public boolean isFullyConfigured(Arena arena) {
        if (arena.getSpawn1() == null || arena.getSpawn2() == null || arena.getSpectatorSpawn() == null) {
            return false;
        }
        if (arena.getCorner1() == null || arena.getCorner2() == null) {
            return false;
        }
        if (!worldEdit.isAvailable()) {
            return false;
        }
        return worldEdit.getSnapshotFile(arena).exists();
    }
}
