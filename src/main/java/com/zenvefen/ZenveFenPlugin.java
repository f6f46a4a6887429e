/*
 * Entry point that builds the whole plugin when the server enables it and saves its state when it
 * is disabled. onEnable runs in a fixed order: it writes the default config, forces the friend and
 * party flags off, creates the scheduler and WorldEdit adapter, and then picks and initializes the
 * player storage backend. After that it picks the social backend, builds every manager, loads
 * settings and stored data, clears social runtime state, and registers listeners and commands.
 * Other classes reach each manager through the getters on this one instance, so a getter returns
 * null if enable stopped before that manager was built. onDisable saves through StorageManager and
 * SettingsManager, then closes both backends.
 */
package com.zenvefen;

import com.zenvefen.command.DuelCommand;
import com.zenvefen.command.FriendCommand;
import com.zenvefen.command.KitEditorCommand;
import com.zenvefen.command.LeaveCommand;
import com.zenvefen.command.PartyCommand;
import com.zenvefen.command.PracticeCommand;
import com.zenvefen.command.QueueCommand;
import com.zenvefen.command.SetPracticeSpawnCommand;
import com.zenvefen.command.SettingsCommand;
import com.zenvefen.command.SpectateCommand;
import com.zenvefen.command.ZenveFenCommand;
import com.zenvefen.gui.GuiManager;
import com.zenvefen.listener.PlayerListener;
import com.zenvefen.manager.ArenaManager;
import com.zenvefen.manager.DuelRequestManager;
import com.zenvefen.manager.FriendManager;
import com.zenvefen.manager.GamemodeManager;
import com.zenvefen.manager.HotbarManager;
import com.zenvefen.manager.KitEditorSessionManager;
import com.zenvefen.manager.MatchManager;
import com.zenvefen.manager.PartyManager;
import com.zenvefen.manager.PartyMatchManager;
import com.zenvefen.manager.PlayerKitManager;
import com.zenvefen.manager.QueueManager;
import com.zenvefen.manager.SettingsManager;
import com.zenvefen.manager.SpectateManager;
import com.zenvefen.manager.StorageManager;
import com.zenvefen.storage.MariaDbSocialStorage;
import com.zenvefen.storage.MySqlStorage;
import com.zenvefen.storage.NoopSocialStorage;
import com.zenvefen.storage.SocialStorage;
import com.zenvefen.storage.SqliteSocialStorage;
import com.zenvefen.storage.Storage;
import com.zenvefen.storage.YmlStorage;
import com.zenvefen.util.ChatInputManager;
import com.zenvefen.util.SchedulerAdapter;
import com.zenvefen.util.Text;
import com.zenvefen.util.WorldEditAdapter;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.java.JavaPlugin;

public class ZenveFenPlugin extends JavaPlugin {
    /**
     * Both flags are true in the code. So enforceTemporaryFeatureDisables sets both
     * features.*.enabled keys to false, and areSocialFeaturesTemporarilyDisabled returns true,
     * which selects NoopSocialStorage.
     */
    private static final boolean TEMP_DISABLE_FRIENDS = true;
    private static final boolean TEMP_DISABLE_PARTIES = true;

    /**
     * All fields below are assigned only in onEnable and stay null if it returns early.
     */
    private SchedulerAdapter scheduler;
    private Storage storage;
    /**
     * Holds the NoopSocialStorage instance whenever social features are off or the chosen backend
     * fails to initialize.
     */
    private SocialStorage socialStorage;
    private StorageManager storageManager;
    private GamemodeManager gamemodeManager;
    private ArenaManager arenaManager;
    private QueueManager queueManager;
    private MatchManager matchManager;
    private SpectateManager spectateManager;
    private HotbarManager hotbarManager;
    private KitEditorSessionManager kitEditorSessionManager;
    private SettingsManager settingsManager;
    private DuelRequestManager duelRequestManager;
    private FriendManager friendManager;
    private PartyManager partyManager;
    private PartyMatchManager partyMatchManager;
    private PlayerKitManager playerKitManager;
    private GuiManager guiManager;
    private ChatInputManager chatInputManager;
    private WorldEditAdapter worldEditAdapter;

    @Override
    public void onEnable() {
        // saveDefaultConfig writes config.yml only when it does not exist yet, so the getConfig
        // reads below work on a fresh server.
        saveDefaultConfig();
        // This must run before anything reads features.friends.enabled or
        // features.parties.enabled, so that commands and disableSocialFeatureRuntime see the
        // forced false values. It changes only the in-memory config, and nothing here saves it.
        enforceTemporaryFeatureDisables();
        // The scheduler is created first because the WorldEditAdapter constructor takes it.
        this.scheduler = SchedulerAdapter.create(this);
        this.worldEditAdapter = new WorldEditAdapter(this, scheduler);

        String type = getConfig().getString("storage.type", "YML");
        // The match ignores case, and any other value, including a missing key or a typo, falls
        // through to YML.
        if ("MYSQL".equalsIgnoreCase(type)) {
            storage = new MySqlStorage(this);
        } else {
            storage = new YmlStorage(this);
        }

        // A failed init is fatal. disablePlugin triggers onDisable, and because the managers are
        // still null at that point, only storage.close() runs there.
        try {
            storage.init();
        } catch (Exception e) {
            getLogger().severe("Storage failed to initialize: " + e.getMessage());
            Bukkit.getPluginManager().disablePlugin(this);
            // Without this return, managers would be built on top of a backend that did not
            // initialize.
            return;
        }

        // With both flags true, this branch is always taken, so the SQLite and MariaDB backends
        // are never created.
        if (areSocialFeaturesTemporarilyDisabled()) {
            socialStorage = new NoopSocialStorage();
        } else {
            String socialType = getConfig().getString("social.storage.type", "SQLITE");
            // Only MARIADB, in any case, selects MariaDB; anything else, including a missing key,
            // selects SQLite.
            if ("MARIADB".equalsIgnoreCase(socialType)) {
                socialStorage = new MariaDbSocialStorage(this);
            } else {
                socialStorage = new SqliteSocialStorage(this);
            }
            // Unlike player storage, a social backend failure is not fatal: it logs a warning,
            // swaps in the no-op backend and keeps loading.
            try {
                socialStorage.init();
            } catch (Exception e) {
                getLogger().warning("Social storage failed to initialize: " + e.getMessage());
                socialStorage = new NoopSocialStorage();
            }
            // Party rows are cleared on every start on whichever backend ended up set, including
            // the no-op fallback after a failure.
            socialStorage.clearParties();
        }

        // All managers are built before settingsManager.load and storageManager.loadAll run.
        // StorageManager receives both storage backends.
        this.gamemodeManager = new GamemodeManager(this);
        this.arenaManager = new ArenaManager(this, worldEditAdapter);
        this.spectateManager = new SpectateManager(this);
        this.hotbarManager = new HotbarManager(this);
        this.kitEditorSessionManager = new KitEditorSessionManager();
        this.matchManager = new MatchManager(this, worldEditAdapter);
        this.queueManager = new QueueManager(this);
        this.settingsManager = new SettingsManager(this);
        this.duelRequestManager = new DuelRequestManager(this);
        this.friendManager = new FriendManager(this);
        this.partyManager = new PartyManager(this);
        this.partyMatchManager = new PartyMatchManager(this, worldEditAdapter);
        this.playerKitManager = new PlayerKitManager(this);
        this.storageManager = new StorageManager(this, storage, socialStorage);
        this.guiManager = new GuiManager(this);
        this.chatInputManager = new ChatInputManager(this);

        settingsManager.load();
        storageManager.loadAll();
        // This runs after loadAll so that any friend or party state that was just loaded is
        // cleared again when its feature key is false.
        disableSocialFeatureRuntime();

        // The registered listeners are the same GuiManager and ChatInputManager instances that the
        // getters return, so event handlers and callers share one state.
        getServer().getPluginManager().registerEvents(guiManager, this);
        getServer().getPluginManager().registerEvents(chatInputManager, this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);

        // registerCommand logs a warning and skips a name missing from plugin.yml instead of
        // failing the enable.
        registerCommand("practiceeditor", new PracticeCommand(this));
        registerCommand("queue", new QueueCommand(this));
        registerCommand("leave", new LeaveCommand(this));
        registerCommand("spectate", new SpectateCommand(this));
        registerCommand("setpracticespawn", new SetPracticeSpawnCommand(this));
        registerCommand("kiteditor", new KitEditorCommand(this));
        // duel and zenvefen are wired by hand with the same null check, and both always get a
        // tab completer.
        DuelCommand duelCommand = new DuelCommand(this);
        if (getCommand("duel") != null) {
            getCommand("duel").setExecutor(duelCommand);
            getCommand("duel").setTabCompleter(duelCommand);
        } else {
            getLogger().warning("Command 'duel' is missing from plugin.yml.");
        }
        ZenveFenCommand zenveFenCommand = new ZenveFenCommand(this);
        if (getCommand("zenvefen") != null) {
            getCommand("zenvefen").setExecutor(zenveFenCommand);
            getCommand("zenvefen").setTabCompleter(zenveFenCommand);
        } else {
            getLogger().warning("Command 'zenvefen' is missing from plugin.yml.");
        }
        registerCommand("settings", new SettingsCommand(this));
        // /friend and /party are registered even when disabled; their executors answer with the
        // disabled message.
        registerCommand("friend", new FriendCommand(this));
        registerCommand("party", new PartyCommand(this));

        getLogger().info("ZenveFen enabled.");
        // A missing WorldEdit only logs a warning; enabling has already finished by this point.
        if (!worldEditAdapter.isAvailable()) {
            getLogger().warning("WorldEdit/FAWE not found. Arena snapshots and rollback are disabled.");
        }
    }

    @Override
    public void onDisable() {
        // The null checks cover the case where onDisable runs after onEnable stopped at storage
        // init.
        if (storageManager != null) {
            storageManager.saveAll();
            if (playerKitManager != null) {
                // Player kits are exported from PlayerKitManager and saved in a separate call,
                // after saveAll.
                storageManager.savePlayerKits(playerKitManager.exportData());
            }
        }
        if (settingsManager != null) {
            settingsManager.save();
        }
        // Closed last, after everything is saved, so a new enable does not leave old pools open.
        if (storage != null) {
            storage.close();
        }
        if (socialStorage != null) {
            socialStorage.close();
        }
    }

    public SchedulerAdapter getScheduler() {
        return scheduler;
    }

    public GamemodeManager getGamemodeManager() {
        return gamemodeManager;
    }

    public ArenaManager getArenaManager() {
        return arenaManager;
    }

    public QueueManager getQueueManager() {
        return queueManager;
    }

    public MatchManager getMatchManager() {
        return matchManager;
    }

    public SpectateManager getSpectateManager() {
        return spectateManager;
    }

    public HotbarManager getHotbarManager() {
        return hotbarManager;
    }

    public KitEditorSessionManager getKitEditorSessionManager() {
        return kitEditorSessionManager;
    }

    public SettingsManager getSettingsManager() {
        return settingsManager;
    }

    public DuelRequestManager getDuelRequestManager() {
        return duelRequestManager;
    }

    public FriendManager getFriendManager() {
        return friendManager;
    }

    public PartyManager getPartyManager() {
        return partyManager;
    }

    public PartyMatchManager getPartyMatchManager() {
        return partyMatchManager;
    }

    public PlayerKitManager getPlayerKitManager() {
        return playerKitManager;
    }

    public GuiManager getGuiManager() {
        return guiManager;
    }

    public ChatInputManager getChatInputManager() {
        return chatInputManager;
    }

    public StorageManager getStorageManager() {
        return storageManager;
    }

    public SocialStorage getSocialStorage() {
        return socialStorage;
    }

    public WorldEditAdapter getWorldEditAdapter() {
        return worldEditAdapter;
    }

    /**
     * The configured prefix is added in front before color translation. For example, msg "&cNo"
     * with the default prefix becomes "&eZenveFen &7&cNo", so the & codes in msg are translated
     * too.
     */
    public void sendMessage(CommandSender sender, String msg) {
        sender.sendMessage(Text.color(getConfig().getString("messages.prefix", "&eZenveFen &7") + msg));
    }

    /**
     * The permission node comes from config and falls back to practice.admin when the key is
     * absent.
     */
    public String getAdminPermission() {
        return getConfig().getString("permissions.admin", "practice.admin");
    }

    /**
     * Public, so it can be called again later; each forced value is written only while its flag is
     * true.
     */
    public void enforceTemporaryFeatureDisables() {
        if (TEMP_DISABLE_FRIENDS) {
            getConfig().set("features.friends.enabled", false);
        }
        if (TEMP_DISABLE_PARTIES) {
            getConfig().set("features.parties.enabled", false);
        }
    }

    /**
     * A missing key counts as enabled. The party match runtime is cleared under the parties key,
     * and a manager is skipped if it has not been built yet.
     */
    public void disableSocialFeatureRuntime() {
        if (friendManager != null && !getConfig().getBoolean("features.friends.enabled", true)) {
            friendManager.clearAll();
        }
        if (partyManager != null && !getConfig().getBoolean("features.parties.enabled", true)) {
            partyManager.clearAll();
        }
        if (partyMatchManager != null && !getConfig().getBoolean("features.parties.enabled", true)) {
            partyMatchManager.clearAllRuntime();
        }
    }

    /**
     * This is true only when both flags are set; if either is false, the configured social backend
     * is built and initialized.
     */
    private boolean areSocialFeaturesTemporarilyDisabled() {
        return TEMP_DISABLE_FRIENDS && TEMP_DISABLE_PARTIES;
    }

    /**
     * Any executor that also implements TabCompleter gets completion. For example, FriendCommand
     * and PartyCommand get it, and LeaveCommand does not.
     */
    private void registerCommand(String name, CommandExecutor executor) {
        if (getCommand(name) == null) {
            getLogger().warning("Command '" + name + "' is missing from plugin.yml.");
            return;
        }
        getCommand(name).setExecutor(executor);
        if (executor instanceof TabCompleter completer) {
            getCommand(name).setTabCompleter(completer);
        }
    }
}
