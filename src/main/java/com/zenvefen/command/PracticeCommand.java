/*
 * Handles the admin practice command. With no usable arguments it opens the main admin GUI.
 * Otherwise it reads a section ("gamemodes" or "arenas"), an action and a name, with an optional
 * leading "editor" word, and routes to the matching list, edit, create or confirm-delete GUI.
 * Gamemodes and arenas go through parallel methods: typed names are resolved by id and then by
 * display name, new entries get an id from their manager and are added and saved before their edit
 * GUI opens, and deletions happen only after confirmation. Tab completion follows the same
 * argument layout, including the optional "editor" prefix.
 */
package com.zenvefen.command;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.gui.ArenaEditGui;
import com.zenvefen.gui.ArenaListGui;
import com.zenvefen.gui.ConfirmDeleteGui;
import com.zenvefen.gui.GamemodeEditGui;
import com.zenvefen.gui.GamemodeListGui;
import com.zenvefen.gui.MainAdminGui;
import com.zenvefen.model.Arena;
import com.zenvefen.model.Gamemode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class PracticeCommand implements CommandExecutor, TabCompleter {
    private final ZenveFenPlugin plugin;

    public PracticeCommand(ZenveFenPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        // Console senders are turned away above, so this permission check and every GUI below can
        // assume a Player.
        if (!player.hasPermission(plugin.getAdminPermission())) {
            plugin.sendMessage(player, plugin.getConfig().getString("messages.no-permission"));
            return true;
        }
        if (args.length == 0) {
            new MainAdminGui(plugin, player).open();
            return true;
        }
        // A leading "editor" word is skipped by shifting every later index by one, so "editor
        // arenas edit duel" and "arenas edit duel" both give section "arenas", action "edit" and
        // name "duel".
        int offset = "editor".equalsIgnoreCase(args[0]) ? 1 : 0;
        // When "editor" is the only argument, offset 1 equals length 1, so there is no section and
        // the main GUI opens.
        if (offset >= args.length) {
            new MainAdminGui(plugin, player).open();
            return true;
        }
        String section = args[offset].toLowerCase();
        // A missing action or name becomes an empty string rather than null, and the handlers read
        // that as "no value". The name keeps its case for display, and only that one argument is
        // read, so any words after it are dropped.
        String action = args.length > offset + 1 ? args[offset + 1].toLowerCase() : "";
        String name = args.length > offset + 2 ? args[offset + 2] : "";
        if ("gamemodes".equals(section)) {
            handleGamemode(player, action, name);
            return true;
        }
        if ("arenas".equals(section)) {
            handleArena(player, action, name);
            return true;
        }
        // An unrecognised section falls back to the main GUI instead of an error.
        new MainAdminGui(plugin, player).open();
        return true;
    }

    /**
     * An empty name means the player picks or types one: add prompts in chat, while edit and
     * remove open the gamemode list GUI in the matching mode. An unknown or empty action opens the
     * list in edit mode.
     */
    private void handleGamemode(Player player, String action, String name) {
        switch (action) {
            case "add" -> {
                if (name.isEmpty()) {
                    // Any open GUI is closed before asking for chat input, and the callback runs
                    // later with the text the player types.
                    player.closeInventory();
                    plugin.sendMessage(player, "&eType the gamemode name in chat.");
                    plugin.getChatInputManager().prompt(player, input -> {
                        String trimmed = input.trim();
                        // Blank or whitespace-only input still creates an entry, named "mode".
                        if (trimmed.isEmpty()) {
                            trimmed = "mode";
                        }
                        createGamemode(player, trimmed);
                    });
                } else {
                    createGamemode(player, name);
                }
            }
            case "edit" -> {
                if (name.isEmpty()) {
                    new GamemodeListGui(plugin, player, GamemodeListGui.Mode.EDIT).open();
                } else {
                    Gamemode gamemode = findGamemode(name);
                    if (gamemode == null) {
                        plugin.sendMessage(player, "&cGamemode not found.");
                        return;
                    }
                    new GamemodeEditGui(plugin, player, gamemode).open();
                }
            }
            case "remove" -> {
                if (name.isEmpty()) {
                    new GamemodeListGui(plugin, player, GamemodeListGui.Mode.REMOVE).open();
                } else {
                    Gamemode gamemode = findGamemode(name);
                    if (gamemode == null) {
                        plugin.sendMessage(player, "&cGamemode not found.");
                        return;
                    }
                    // Deletion waits for the confirm GUI. The first callback removes the gamemode
                    // by id, saves, and returns to the removal list; the second, on cancel, only
                    // returns to that list.
                    new ConfirmDeleteGui(plugin, player, () -> {
                        plugin.getGamemodeManager().remove(gamemode.getId());
                        plugin.getStorageManager().saveGamemodes();
                        plugin.sendMessage(player, "&cGamemode removed.");
                        new GamemodeListGui(plugin, player, GamemodeListGui.Mode.REMOVE).open();
                    }, () -> new GamemodeListGui(plugin, player, GamemodeListGui.Mode.REMOVE).open()).open();
                }
            }
            default -> new GamemodeListGui(plugin, player, GamemodeListGui.Mode.EDIT).open();
        }
    }

    /**
     * Same routing as handleGamemode, but against the arena manager and GUIs, with "arena" as the
     * fallback name for blank chat input.
     */
    private void handleArena(Player player, String action, String name) {
        switch (action) {
            case "add" -> {
                if (name.isEmpty()) {
                    player.closeInventory();
                    plugin.sendMessage(player, "&eType the arena name in chat.");
                    plugin.getChatInputManager().prompt(player, input -> {
                        String trimmed = input.trim();
                        if (trimmed.isEmpty()) {
                            trimmed = "arena";
                        }
                        createArena(player, trimmed);
                    });
                } else {
                    createArena(player, name);
                }
            }
            case "edit" -> {
                if (name.isEmpty()) {
                    new ArenaListGui(plugin, player, ArenaListGui.Mode.EDIT).open();
                } else {
                    Arena arena = findArena(name);
                    if (arena == null) {
                        plugin.sendMessage(player, "&cArena not found.");
                        return;
                    }
                    new ArenaEditGui(plugin, player, arena).open();
                }
            }
            case "remove" -> {
                if (name.isEmpty()) {
                    new ArenaListGui(plugin, player, ArenaListGui.Mode.REMOVE).open();
                } else {
                    Arena arena = findArena(name);
                    if (arena == null) {
                        plugin.sendMessage(player, "&cArena not found.");
                        return;
                    }
                    // The arena is removed before the save runs, so the save sees it already gone.
                    new ConfirmDeleteGui(plugin, player, () -> {
                        plugin.getArenaManager().remove(arena.getId());
                        plugin.getStorageManager().saveArenas();
                        plugin.sendMessage(player, "&cArena removed.");
                        new ArenaListGui(plugin, player, ArenaListGui.Mode.REMOVE).open();
                    }, () -> new ArenaListGui(plugin, player, ArenaListGui.Mode.REMOVE).open()).open();
                }
            }
            default -> new ArenaListGui(plugin, player, ArenaListGui.Mode.EDIT).open();
        }
    }

    /**
     * The id comes from the manager's generateId for the typed name, while the display name keeps
     * the name exactly as typed. The entry is added and saved before its edit GUI opens, and the
     * editor gets that same instance.
     */
    private void createGamemode(Player player, String name) {
        String id = plugin.getGamemodeManager().generateId(name);
        Gamemode gamemode = new Gamemode(id);
        gamemode.setDisplayName(name);
        plugin.getGamemodeManager().add(gamemode);
        plugin.getStorageManager().saveGamemodes();
        new GamemodeEditGui(plugin, player, gamemode).open();
    }

    /**
     * Arena counterpart of createGamemode, with the same add, save, then edit order.
     */
    private void createArena(Player player, String name) {
        String id = plugin.getArenaManager().generateId(name);
        Arena arena = new Arena(id);
        arena.setDisplayName(name);
        plugin.getArenaManager().add(arena);
        plugin.getStorageManager().saveArenas();
        new ArenaEditGui(plugin, player, arena).open();
    }

    /**
     * Resolves a typed name in two passes: first a direct id lookup with the lowercased name, then
     * a scan that matches display name or id, ignoring case. When display names repeat, the first
     * match in getAll's order wins. Returns null for a null name or when nothing matches. For
     * example, "Sumo" first tries id "sumo", then any gamemode whose display name is "sumo" in any
     * case.
     */
    private Gamemode findGamemode(String name) {
        if (name == null) {
            return null;
        }
        Gamemode byId = plugin.getGamemodeManager().getById(name.toLowerCase());
        if (byId != null) {
            return byId;
        }
        for (Gamemode gamemode : plugin.getGamemodeManager().getAll()) {
            if (gamemode.getDisplayName().equalsIgnoreCase(name) || gamemode.getId().equalsIgnoreCase(name)) {
                return gamemode;
            }
        }
        return null;
    }

    /**
     * Same two-pass lookup as findGamemode, over arenas.
     */
    private Arena findArena(String name) {
        if (name == null) {
            return null;
        }
        Arena byId = plugin.getArenaManager().getById(name.toLowerCase());
        if (byId != null) {
            return byId;
        }
        for (Arena arena : plugin.getArenaManager().getAll()) {
            if (arena.getDisplayName().equalsIgnoreCase(name) || arena.getId().equalsIgnoreCase(name)) {
                return arena;
            }
        }
        return null;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!(sender instanceof Player)) {
            return Collections.emptyList();
        }
        // The length check guards args[0], and offset shifts the later positions after a leading
        // "editor".
        int offset = args.length > 0 && "editor".equalsIgnoreCase(args[0]) ? 1 : 0;
        // This is tested before the offset checks, so while "editor" is still the only word being
        // typed the player sees the first-word options, not the sections.
        if (args.length == 1) {
            List<String> options = new ArrayList<>();
            options.add("gamemodes");
            options.add("arenas");
            options.add("editor");
            return filter(options, args[0]);
        }
        if (args.length == offset + 1) {
            return filter(List.of("gamemodes", "arenas"), args[offset]);
        }
        if (args.length == offset + 2) {
            return filter(List.of("add", "edit", "remove"), args[offset + 1]);
        }
        if (args.length == offset + 3) {
            String section = args[offset].toLowerCase();
            String action = args[offset + 1].toLowerCase();
            // Add takes a new name, so there is nothing to suggest for it.
            if (!"edit".equals(action) && !"remove".equals(action)) {
                return Collections.emptyList();
            }
            if ("gamemodes".equals(section)) {
                return filter(listGamemodeNames(), args[offset + 2]);
            }
            if ("arenas".equals(section)) {
                return filter(listArenaNames(), args[offset + 2]);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Offers every id and each display name without spaces, since a display name with spaces
     * cannot be typed as the single name argument that onCommand reads.
     */
    private List<String> listGamemodeNames() {
        List<String> names = new ArrayList<>();
        for (Gamemode gamemode : plugin.getGamemodeManager().getAll()) {
            names.add(gamemode.getId());
            if (!gamemode.getDisplayName().contains(" ")) {
                names.add(gamemode.getDisplayName());
            }
        }
        return names;
    }

    /**
     * Arena counterpart of listGamemodeNames.
     */
    private List<String> listArenaNames() {
        List<String> names = new ArrayList<>();
        for (Arena arena : plugin.getArenaManager().getAll()) {
            names.add(arena.getId());
            if (!arena.getDisplayName().contains(" ")) {
                names.add(arena.getDisplayName());
            }
        }
        return names;
    }

    /**
     * Case-insensitive prefix match that keeps each option's original case. A null prefix acts as
     * empty and so keeps all options. For example, prefix "Ar" keeps "arenas" from the section
     * list.
     */
    private List<String> filter(List<String> options, String prefix) {
        String lower = prefix == null ? "" : prefix.toLowerCase();
        List<String> results = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase().startsWith(lower)) {
                results.add(option);
            }
        }
        return results;
    }
}
