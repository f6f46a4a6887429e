// Part of the stand-in server for the ZenveFen build and tests: the server itself.
package com.zenvefen.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * A single-threaded in-memory server: everything runs on the calling thread, and scheduled tasks
 * run when {@link #tick(int)} is called. Worlds "world" and "arena" exist from the start.
 * Exceptions thrown by handlers, tasks, commands and onEnable are logged as the real server does
 * and kept in {@link #errors()}.
 */
public final class StandInServer implements Server {
    private final File root;
    private final Logger logger = Logger.getLogger("StandIn");
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final ScoreboardManager scoreboardManager = new StandInScoreboard.Manager();
    private final StandInConsole console = new StandInConsole();
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Map<UUID, StandInPlayer> lastSessions = new HashMap<>();
    private final Map<UUID, StandInPlayer> online = new LinkedHashMap<>();
    private final Map<String, PluginCommand> knownCommands = new HashMap<>();
    private final List<Throwable> errors = new ArrayList<>();

    private StandInServer(File root) {
        this.root = root;
    }

    /**
     * Starts a server with the WorldEdit stand-in registered.
     */
    public static StandInServer start(File root) {
        return start(root, true);
    }

    /**
     * Starts a server whose plug-ins keep their data in root/plugins/&lt;name&gt;, and makes it
     * the one Bukkit answers with.
     */
    public static StandInServer start(File root, boolean withWorldEdit) {
        StandInServer server = new StandInServer(root);
        Bukkit.setServer(server);
        server.createWorld("world");
        server.createWorld("arena");
        if (withWorldEdit) {
            server.registerWorldEdit();
        }
        return server;
    }

    private void registerWorldEdit() {
        try {
            Class<? extends JavaPlugin> type = Class.forName("com.sk89q.worldedit.bukkit.WorldEditPlugin").asSubclass(JavaPlugin.class);
            JavaPlugin worldEdit = type.getDeclaredConstructor().newInstance();
            worldEdit.init(this, new PluginDescription("WorldEdit", type.getName()), new File(root, "plugins/WorldEdit"), type.getClassLoader());
            pluginManager.addPlugin(worldEdit);
            worldEdit.setEnabled(true);
        } catch (ReflectiveOperationException ex) {
            logger.log(Level.WARNING, "The WorldEdit stand-in is missing", ex);
        }
    }

    /**
     * Loads a plug-in from classes on the class path: plugin.yml from main's class loader, a new
     * instance (a plug-in of that name still enabled is disabled first), its commands, then
     * onEnable. An exception from onEnable is logged and disables the plug-in.
     */
    public JavaPlugin load(Class<? extends JavaPlugin> main) {
        try (InputStream in = main.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("No plugin.yml on the class path of " + main.getName());
            }
            return enable(main, PluginDescription.load(in));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Loads a plug-in jar in its own class loader (the stand-in's as parent), as {@link #load(Class)}.
     */
    public JavaPlugin load(File jar) {
        try {
            PluginDescription description;
            try (JarFile file = new JarFile(jar)) {
                ZipEntry entry = file.getEntry("plugin.yml");
                if (entry == null) {
                    throw new IllegalArgumentException(jar + " does not contain plugin.yml");
                }
                description = PluginDescription.load(file.getInputStream(entry));
            }
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader());
            return enable(Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class), description);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        } catch (ClassNotFoundException ex) {
            throw new IllegalArgumentException("Cannot find the main class of " + jar, ex);
        }
    }

    private JavaPlugin enable(Class<? extends JavaPlugin> main, PluginDescription description) {
        Plugin old = pluginManager.getPlugin(description.getName());
        if (old != null) {
            pluginManager.disablePlugin(old);
        }
        JavaPlugin plugin;
        try {
            plugin = main.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Cannot create " + main.getName(), ex);
        }
        plugin.init(this, description, new File(root, "plugins/" + description.getName()), main.getClassLoader());
        pluginManager.addPlugin(plugin);
        registerCommands(plugin);
        try {
            plugin.setEnabled(true);
        } catch (Throwable ex) {
            logError("Error occurred while enabling " + description.getName(), ex);
            pluginManager.disablePlugin(plugin);
        }
        return plugin;
    }

    private void registerCommands(JavaPlugin plugin) {
        String prefix = plugin.getName().toLowerCase(Locale.ROOT) + ":";
        plugin.getDescription().getCommands().forEach((name, spec) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            List<String> aliases = new ArrayList<>();
            if (spec.get("aliases") instanceof List<?> list) {
                list.forEach(alias -> aliases.add(String.valueOf(alias)));
            } else if (spec.get("aliases") != null) {
                aliases.add(String.valueOf(spec.get("aliases")));
            }
            if (spec.get("description") != null) {
                command.setDescription(String.valueOf(spec.get("description")));
            }
            if (spec.get("usage") != null) {
                command.setUsage(String.valueOf(spec.get("usage")));
            }
            if (spec.get("permission") != null) {
                command.setPermission(String.valueOf(spec.get("permission")));
            }
            if (spec.get("permission-message") != null) {
                command.setPermissionMessage(String.valueOf(spec.get("permission-message")));
            }
            List<String> labels = new ArrayList<>(aliases);
            labels.add(0, name);
            for (String label : labels) {
                label = label.toLowerCase(Locale.ROOT);
                knownCommands.putIfAbsent(label, command);
                knownCommands.put(prefix + label, command);
            }
        });
    }

    void unregisterCommands(Plugin plugin) {
        knownCommands.values().removeIf(command -> command.getPlugin() == plugin);
    }

    /**
     * The same as disablePlugin of the plugin manager.
     */
    public void disable(Plugin plugin) {
        pluginManager.disablePlugin(plugin);
    }

    /**
     * Disables every plug-in, the last loaded first.
     */
    public void stop() {
        Plugin[] plugins = pluginManager.getPlugins();
        for (int i = plugins.length - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins[i]);
        }
    }

    /**
     * A player joins "world" at its spawn (0.5, 64, 0.5), or where it was when it last quit, with
     * what it had then. The name gives the UUID (offline mode). Fires PlayerJoinEvent and shows the
     * join message to everyone online.
     */
    public StandInPlayer join(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        if (online.containsKey(id)) {
            throw new IllegalStateException(name + " is already online");
        }
        StandInPlayer player = new StandInPlayer(this, name, id, op, lastSessions.get(id));
        lastSessions.put(id, player);
        online.put(id, player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
        pluginManager.callEvent(event);
        broadcast(event.getJoinMessage());
        return player;
    }

    /**
     * Closes the player's window (InventoryCloseEvent), fires PlayerQuitEvent while the player is
     * still online, then takes it offline and shows the quit message to the others.
     */
    public void quit(StandInPlayer player) {
        if (online.get(player.getUniqueId()) != player) {
            return;
        }
        player.closeInventory();
        PlayerQuitEvent event = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game");
        pluginManager.callEvent(event);
        online.remove(player.getUniqueId());
        player.goOffline();
        broadcast(event.getQuitMessage());
    }

    /**
     * Runs a command line ("/" optional) as the sender. False, with "Unknown command.", when no
     * enabled plug-in has the command; an exception in the command gives the sender the real
     * server's internal-error line.
     */
    public boolean command(CommandSender sender, String line) {
        String[] args = (line.startsWith("/") ? line.substring(1) : line).split(" ");
        PluginCommand target = args.length == 0 ? null : knownCommands.get(args[0].toLowerCase(Locale.ROOT));
        if (target == null) {
            sender.sendMessage("Unknown command.");
            return false;
        }
        try {
            target.execute(sender, args[0].toLowerCase(Locale.ROOT), Arrays.copyOfRange(args, 1, args.length));
        } catch (CommandException ex) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            logError("Command failed: " + line, ex);
        }
        return true;
    }

    /**
     * Completions as the real server gives them: without a space, the command names the sender
     * may use (with "/" for a player); else the command's completer with the words after the
     * label, where a trailing space gives an empty last word. Null for an unknown or forbidden
     * command.
     */
    public List<String> tabComplete(CommandSender sender, String line) {
        String commandLine = line.startsWith("/") ? line.substring(1) : line;
        int space = commandLine.indexOf(' ');
        if (space == -1) {
            List<String> names = new ArrayList<>();
            knownCommands.forEach((label, command) -> {
                if (command.testPermissionSilent(sender) && label.regionMatches(true, 0, commandLine, 0, commandLine.length())) {
                    names.add((sender instanceof Player ? "/" : "") + label);
                }
            });
            names.sort(String.CASE_INSENSITIVE_ORDER);
            return names;
        }
        String label = commandLine.substring(0, space).toLowerCase(Locale.ROOT);
        PluginCommand target = knownCommands.get(label);
        if (target == null || !target.testPermissionSilent(sender)) {
            return null;
        }
        try {
            return target.tabComplete(sender, label, commandLine.substring(space + 1).split(" ", -1));
        } catch (CommandException ex) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to tab-complete this command");
            logError("Tab completion failed: " + line, ex);
            return new ArrayList<>();
        }
    }

    /**
     * Fires AsyncPlayerChatEvent (marked asynchronous, but on this thread); unless cancelled,
     * each recipient gets "&lt;name&gt; message".
     */
    public void chat(StandInPlayer player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message, new LinkedHashSet<>(online.values()));
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        String line = String.format(event.getFormat(), player.getName(), event.getMessage());
        for (Player recipient : event.getRecipients()) {
            recipient.sendMessage(line);
        }
    }

    /**
     * Runs n ticks: due scheduled tasks, then the players' effect timers.
     */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.tick();
            for (StandInPlayer player : new ArrayList<>(online.values())) {
                player.tickEffects();
            }
        }
    }

    public StandInWorld createWorld(String name) {
        return worlds.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new StandInWorld(this, name));
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Exceptions the server caught from handlers, tasks, commands and onEnable/onDisable.
     */
    public List<Throwable> errors() {
        return errors;
    }

    void logError(String message, Throwable ex) {
        logger.log(Level.SEVERE, message, ex);
        errors.add(ex);
    }

    void broadcast(String message) {
        if (message != null && !message.isEmpty()) {
            for (StandInPlayer player : new ArrayList<>(online.values())) {
                player.sendMessage(message);
            }
        }
    }

    /**
     * The default of an enabled plug-in's declared permission, or null.
     */
    Boolean permissionDefault(String permission, boolean op) {
        for (Plugin plugin : pluginManager.getPlugins()) {
            if (plugin.isEnabled() && plugin instanceof JavaPlugin javaPlugin) {
                Boolean def = javaPlugin.getDescription().permissionDefault(permission, op);
                if (def != null) {
                    return def;
                }
            }
        }
        return null;
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    @Override
    public StandInConsole getConsoleSender() {
        return console;
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    @Override
    public StandInPlayer getPlayer(UUID id) {
        return online.get(id);
    }

    @Override
    public StandInPlayer getPlayerExact(String name) {
        for (StandInPlayer player : online.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /**
     * The exact name (any case), else the online player whose name starts with it and is closest
     * in length, as the real server matches.
     */
    @Override
    public StandInPlayer getPlayer(String name) {
        StandInPlayer found = getPlayerExact(name);
        if (found != null) {
            return found;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        int delta = Integer.MAX_VALUE;
        for (StandInPlayer player : online.values()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(lower)) {
                int current = Math.abs(player.getName().length() - lower.length());
                if (current < delta) {
                    found = player;
                    delta = current;
                }
            }
        }
        return found;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }
}
