/*
 * Stores the plugin's gamemodes, arenas, spawn, friend lists and per-player kit loadouts in MySQL
 * through a Hikari connection pool. init reads the connection settings from the plugin config,
 * opens the pool and creates the six tables if they are missing. Every other method borrows a
 * connection from that pool, so init must run first. Gamemodes, arenas, the spawn and kits are
 * kept as YAML text in a data column and converted through the models' toMap and fromMap. Each
 * save replaces a whole table in one transaction, except saveSpawn, which overwrites a single row,
 * and every load or save catches its failures and logs a warning instead of throwing.
 */
package com.zenvefen.storage;

import com.zenvefen.model.Arena;
import com.zenvefen.model.Gamemode;
import com.zenvefen.model.Kit;
import com.zenvefen.model.PlayerKitData;
import com.zenvefen.model.SpawnData;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class MySqlStorage implements Storage {

    /**
     * Supplies the config read in init and the logger that every catch block writes to.
     */
    private final Plugin plugin;
    /**
     * Null until init runs; close shuts it and a later init replaces it.
     */
    private HikariDataSource dataSource;

    public MySqlStorage(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void init() throws Exception {
        String host = plugin.getConfig().getString("storage.mysql.host");
        int port = plugin.getConfig().getInt("storage.mysql.port");
        String database = plugin.getConfig().getString("storage.mysql.database");
        String username = plugin.getConfig().getString("storage.mysql.username");
        String password = plugin.getConfig().getString("storage.mysql.password");
        // Only the pool size and the TLS mode have fallbacks, 10 and a checked TLS connection.
        // The other keys are read without defaults.
        int poolSize = plugin.getConfig().getInt("storage.mysql.poolSize", 10);
        String sslMode = plugin.getConfig().getString("storage.mysql.sslMode", "VERIFY_IDENTITY");

        HikariConfig config = new HikariConfig();
        config.setJdbcUrl("jdbc:mysql://" + host + ":" + port + "/" + database + "?sslMode=" + sslMode + "&characterEncoding=utf8");
        config.setUsername(username);
        config.setPassword(password);
        config.setMaximumPoolSize(poolSize);
        dataSource = new HikariDataSource(config);

        // IF NOT EXISTS lets init run against tables that already exist without error, and their
        // rows are kept. Errors here are not caught, so they propagate out of init, unlike in
        // every later method.
        try (Connection conn = dataSource.getConnection(); Statement st = conn.createStatement()) {
            st.executeUpdate("CREATE TABLE IF NOT EXISTS practice_gamemodes (id VARCHAR(64) PRIMARY KEY, data MEDIUMTEXT)");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS practice_arenas (id VARCHAR(64) PRIMARY KEY, data MEDIUMTEXT)");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS practice_spawn (id INT PRIMARY KEY, data MEDIUMTEXT)");
            // One row per owner and friend pair, as saveFriends writes them; the composite key
            // allows each ordered pair once.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS practice_friends (owner VARCHAR(36), friend VARCHAR(36), PRIMARY KEY (owner, friend))");
            // The meta table holds the selected slot per player and gamemode, while the kits table
            // below holds one row per filled slot.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS practice_player_kit_meta (player VARCHAR(36), gamemode VARCHAR(64), selected INT, PRIMARY KEY (player, gamemode))");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS practice_player_kits (player VARCHAR(36), gamemode VARCHAR(64), slot INT, data MEDIUMTEXT, PRIMARY KEY (player, gamemode, slot))");
        }
    }

    @Override
    public List<Gamemode> loadGamemodes() {
        List<Gamemode> list = new ArrayList<>();
        try (Connection conn = dataSource.getConnection(); PreparedStatement ps = conn.prepareStatement("SELECT data FROM practice_gamemodes")) {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String data = rs.getString("data");
                YamlConfiguration config = new YamlConfiguration();
                config.loadFromString(data);
                // getValues(false) yields top-level keys only, which mirrors the per-key set calls
                // in saveGamemodes.
                list.add(Gamemode.fromMap(config.getValues(false)));
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to load gamemodes from MySQL: " + e.getMessage());
        }
        return list;
    }

    @Override
    public void saveGamemodes(java.util.Collection<Gamemode> gamemodes) {
        try (Connection conn = dataSource.getConnection()) {
            // The delete and the inserts commit together. On a failure the pool rolls back what
            // is not committed when the connection closes, so the stored rows stay.
            conn.setAutoCommit(false);
            try (Statement st = conn.createStatement()) {
                st.executeUpdate("DELETE FROM practice_gamemodes");
            }
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO practice_gamemodes (id, data) VALUES (?, ?)")) {
                for (Gamemode mode : gamemodes) {
                    YamlConfiguration config = new YamlConfiguration();
                    for (java.util.Map.Entry<String, Object> entry : mode.toMap().entrySet()) {
                        config.set(entry.getKey(), entry.getValue());
                    }
                    ps.setString(1, mode.getId());
                    ps.setString(2, config.saveToString());
                    ps.addBatch();
                }
                // The batch runs after the delete on the same connection, so both reach the
                // database in the single commit below.
                ps.executeBatch();
            }
            conn.commit();
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to save gamemodes to MySQL: " + e.getMessage());
        }
    }

    @Override
    public List<Arena> loadArenas() {
        List<Arena> list = new ArrayList<>();
        try (Connection conn = dataSource.getConnection(); PreparedStatement ps = conn.prepareStatement("SELECT data FROM practice_arenas")) {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String data = rs.getString("data");
                YamlConfiguration config = new YamlConfiguration();
                config.loadFromString(data);
                list.add(Arena.fromMap(config.getValues(false)));
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to load arenas from MySQL: " + e.getMessage());
        }
        return list;
    }

    @Override
    public void saveArenas(java.util.Collection<Arena> arenas) {
        try (Connection conn = dataSource.getConnection()) {
            // One transaction, as in saveGamemodes.
            conn.setAutoCommit(false);
            try (Statement st = conn.createStatement()) {
                st.executeUpdate("DELETE FROM practice_arenas");
            }
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO practice_arenas (id, data) VALUES (?, ?)")) {
                for (Arena arena : arenas) {
                    YamlConfiguration config = new YamlConfiguration();
                    for (java.util.Map.Entry<String, Object> entry : arena.toMap().entrySet()) {
                        config.set(entry.getKey(), entry.getValue());
                    }
                    ps.setString(1, arena.getId());
                    ps.setString(2, config.saveToString());
                    ps.addBatch();
                }
                ps.executeBatch();
            }
            conn.commit();
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to save arenas to MySQL: " + e.getMessage());
        }
    }

    @Override
    public SpawnData loadSpawn() {
        try (Connection conn = dataSource.getConnection(); PreparedStatement ps = conn.prepareStatement("SELECT data FROM practice_spawn WHERE id = 1")) {
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                String data = rs.getString("data");
                YamlConfiguration config = new YamlConfiguration();
                config.loadFromString(data);
                return SpawnData.fromMap(config.getValues(false));
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to load spawn from MySQL: " + e.getMessage());
        }
        return new SpawnData(null);
    }

    @Override
    public void saveSpawn(SpawnData spawn) {
        // REPLACE INTO removes any existing row with id 1 before inserting, so repeated saves keep
        // a single spawn row.
        try (Connection conn = dataSource.getConnection(); PreparedStatement ps = conn.prepareStatement("REPLACE INTO practice_spawn (id, data) VALUES (1, ?)")) {
            YamlConfiguration config = new YamlConfiguration();
            // Only the location entry of toMap is stored. A null spawn still writes a row, holding
            // an empty YAML document, rather than deleting it.
            if (spawn != null) {
                config.set("location", spawn.toMap().get("location"));
            }
            ps.setString(1, config.saveToString());
            ps.executeUpdate();
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to save spawn to MySQL: " + e.getMessage());
        }
    }

    @Override
    public java.util.Map<java.util.UUID, java.util.Set<java.util.UUID>> loadFriends() {
        java.util.Map<java.util.UUID, java.util.Set<java.util.UUID>> data = new java.util.HashMap<>();
        try (Connection conn = dataSource.getConnection(); PreparedStatement ps = conn.prepareStatement("SELECT owner, friend FROM practice_friends")) {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String ownerStr = rs.getString("owner");
                String friendStr = rs.getString("friend");
                try {
                    java.util.UUID owner = java.util.UUID.fromString(ownerStr);
                    java.util.UUID friend = java.util.UUID.fromString(friendStr);
                    // The set is created on an owner's first row: rows (A,B) and (A,C) give
                    // {A:{B,C}}.
                    data.computeIfAbsent(owner, key -> new java.util.HashSet<>()).add(friend);
                } catch (IllegalArgumentException ignored) {
                }
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to load friends from MySQL: " + e.getMessage());
        }
        return data;
    }

    @Override
    public void saveFriends(java.util.Map<java.util.UUID, java.util.Set<java.util.UUID>> friends) {
        try (Connection conn = dataSource.getConnection()) {
            // One transaction, as in saveGamemodes.
            conn.setAutoCommit(false);
            try (Statement st = conn.createStatement()) {
                st.executeUpdate("DELETE FROM practice_friends");
            }
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO practice_friends (owner, friend) VALUES (?, ?)")) {
                for (java.util.Map.Entry<java.util.UUID, java.util.Set<java.util.UUID>> entry : friends.entrySet()) {
                    for (java.util.UUID friend : entry.getValue()) {
                        ps.setString(1, entry.getKey().toString());
                        ps.setString(2, friend.toString());
                        ps.addBatch();
                    }
                }
                ps.executeBatch();
            }
            conn.commit();
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to save friends to MySQL: " + e.getMessage());
        }
    }

    @Override
    public java.util.Map<java.util.UUID, java.util.Map<String, PlayerKitData>> loadPlayerKits() {
        java.util.Map<java.util.UUID, java.util.Map<String, PlayerKitData>> data = new java.util.HashMap<>();
        try (Connection conn = dataSource.getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement("SELECT player, gamemode, selected FROM practice_player_kit_meta")) {
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    String playerStr = rs.getString("player");
                    String gamemode = rs.getString("gamemode");
                    // JDBC getInt returns 0 when the selected column is NULL.
                    int selected = rs.getInt("selected");
                    java.util.UUID uuid;
                    try {
                        uuid = java.util.UUID.fromString(playerStr);
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                    java.util.Map<String, PlayerKitData> perMode = data.computeIfAbsent(uuid, key -> new java.util.HashMap<>());
                    PlayerKitData kitData = perMode.computeIfAbsent(gamemode, key -> new PlayerKitData());
                    kitData.setSelectedSlot(selected);
                }
            }
            try (PreparedStatement ps = conn.prepareStatement("SELECT player, gamemode, slot, data FROM practice_player_kits")) {
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    String playerStr = rs.getString("player");
                    String gamemode = rs.getString("gamemode");
                    int slot = rs.getInt("slot");
                    String yaml = rs.getString("data");
                    java.util.UUID uuid;
                    try {
                        uuid = java.util.UUID.fromString(playerStr);
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                    YamlConfiguration config = new YamlConfiguration();
                    config.loadFromString(yaml);
                    // Accepts the layout savePlayerKits writes, with the kit under a kit section,
                    // and falls back to the document's top-level values when that section is
                    // absent.
                    java.util.Map<String, Object> map = null;
                    if (config.getConfigurationSection("kit") != null) {
                        map = config.getConfigurationSection("kit").getValues(false);
                    }
                    if (map == null) {
                        map = config.getValues(false);
                    }
                    Kit kit = Kit.fromMap(map);
                    java.util.Map<String, PlayerKitData> perMode = data.computeIfAbsent(uuid, key -> new java.util.HashMap<>());
                    PlayerKitData kitData = perMode.computeIfAbsent(gamemode, key -> new PlayerKitData());
                    kitData.setLoadout(slot, kit);
                }
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to load player kits from MySQL: " + e.getMessage());
        }
        return data;
    }

    @Override
    public void savePlayerKits(java.util.Map<java.util.UUID, java.util.Map<String, PlayerKitData>> data) {
        try (Connection conn = dataSource.getConnection()) {
            // One transaction, as in saveGamemodes.
            conn.setAutoCommit(false);
            try (Statement st = conn.createStatement()) {
                st.executeUpdate("DELETE FROM practice_player_kit_meta");
                st.executeUpdate("DELETE FROM practice_player_kits");
            }
            try (PreparedStatement metaPs = conn.prepareStatement("INSERT INTO practice_player_kit_meta (player, gamemode, selected) VALUES (?, ?, ?)");
                 PreparedStatement kitPs = conn.prepareStatement("INSERT INTO practice_player_kits (player, gamemode, slot, data) VALUES (?, ?, ?, ?)")) {
                for (java.util.Map.Entry<java.util.UUID, java.util.Map<String, PlayerKitData>> entry : data.entrySet()) {
                    String playerStr = entry.getKey().toString();
                    for (java.util.Map.Entry<String, PlayerKitData> modeEntry : entry.getValue().entrySet()) {
                        String gamemode = modeEntry.getKey();
                        PlayerKitData kitData = modeEntry.getValue();
                        metaPs.setString(1, playerStr);
                        metaPs.setString(2, gamemode);
                        metaPs.setInt(3, kitData.getSelectedSlot());
                        metaPs.addBatch();
                        // Example: selected slot 2 with kits in slots 1 and 3 gives one meta row
                        // holding 2 and kit rows for slots 1 and 3, with nothing stored for slot
                        // 2.
                        for (int slot = 1; slot <= 3; slot++) {
                            Kit kit = kitData.getLoadout(slot);
                            if (kit != null) {
                                YamlConfiguration config = new YamlConfiguration();
                                // Nesting under kit matches the section lookup that loadPlayerKits
                                // tries first.
                                config.set("kit", kit.toMap());
                                kitPs.setString(1, playerStr);
                                kitPs.setString(2, gamemode);
                                kitPs.setInt(3, slot);
                                kitPs.setString(4, config.saveToString());
                                kitPs.addBatch();
                            }
                        }
                    }
                }
                // Both batches must succeed before the commit is reached, so a failure in either
                // leaves neither table changed.
                metaPs.executeBatch();
                kitPs.executeBatch();
            }
            conn.commit();
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to save player kits to MySQL: " + e.getMessage());
        }
    }

    /**
     * Closes the connection pool; init opens a new one.
     */
    @Override
    public void close() {
        // A close before init finds no pool and does nothing.
        if (dataSource != null) {
            dataSource.close();
        }
    }
}
