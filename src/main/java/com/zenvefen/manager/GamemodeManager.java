/*
 * Holds the configured gamemodes by id in insertion order for lookup, listing and id generation.
 * load replaces the whole set, and add or remove edit it one entry at a time. getEnabled keeps
 * only modes with the enabled flag, in the same order.
 */
package com.zenvefen.manager;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Gamemode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GamemodeManager {

    private final ZenveFenPlugin plugin;
    private final Map<String, Gamemode> gamemodes = new LinkedHashMap<String, Gamemode>();

    public GamemodeManager(ZenveFenPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * A later gamemode with a duplicate id overwrites the earlier one but keeps its place in the
     * order.
     */
    public void load(List<Gamemode> list) {
        gamemodes.clear();
        for (Gamemode gamemode : list) {
            gamemodes.put(gamemode.getId(), gamemode);
        }
    }

    public Gamemode getById(String id) {
        return gamemodes.get(id);
    }

    public List<Gamemode> getAll() {
        return new ArrayList<Gamemode>(gamemodes.values());
    }

    public List<Gamemode> getEnabled() {
        List<Gamemode> list = new ArrayList<Gamemode>();
        for (Gamemode gm : gamemodes.values()) {
            if (gm.isEnabled()) {
                list.add(gm);
            }
        }
        return list;
    }

    public void add(Gamemode gamemode) {
        gamemodes.put(gamemode.getId(), gamemode);
    }

    public void remove(String id) {
        gamemodes.remove(id);
    }

    public boolean exists(String id) {
        return gamemodes.containsKey(id);
    }

    /**
     * Example: "Build UHC" becomes "builduhc", then "builduhc1", "builduhc2" and so on while
     * taken. Input with no letters, digits or underscores falls back to "mode".
     */
    public String generateId(String base) {
        String clean = base.toLowerCase().replace(" ", "").replaceAll("[^a-z0-9_]", "");
        if (clean.isEmpty()) {
            clean = "mode";
        }
        String id = clean;
        int i = 1;
        while (exists(id)) {
            id = clean + i;
            i++;
        }
        return id;
    }
}
