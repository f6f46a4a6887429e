/*
 * Stores friend lists and party membership in a SQLite file, social.db, inside the plugin's data
 * folder, through a Hikari pool of five connections. init creates the folder, the pool and both
 * tables, and must run before the other methods, which each borrow a connection from that pool.
 * Friends are saved by replacing the whole table, while parties are written and removed by leader
 * or member rows. Every method except init catches its failures and logs a warning instead of
 * throwing.
 */
package com.zenvefen.storage;

import com.zenvefen.model.Party;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.plugin.Plugin;

public class SqliteSocialStorage implements SocialStorage {

    /**
     * Supplies the data folder that holds the database file and the logger used in every catch
     * block.
     */
    private final Plugin plugin;
    /**
     * Null until init runs; close shuts it.
     */
    private HikariDataSource dataSource;

    public SqliteSocialStorage(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void init() throws Exception {
        // The folder has to exist before the first connection, because SQLite creates social.db
        // inside it but does not create missing parent directories.
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
        File dbFile = new File(plugin.getDataFolder(), "social.db");
        String url = "jdbc:sqlite:" + dbFile.getAbsolutePath();

        HikariConfig config = new HikariConfig();
        config.setJdbcUrl(url);
        config.setMaximumPoolSize(5);
        config.setPoolName("ZenveFen-SQLite");

        this.dataSource = new HikariDataSource(config);

        // Errors while creating the tables are not caught, so init throws them to its caller.
        try (Connection conn = dataSource.getConnection();
                Statement st = conn.createStatement()) {
            st.executeUpdate("CREATE TABLE IF NOT EXISTS practice_friends (owner TEXT, friend TEXT, PRIMARY KEY (owner, friend))");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS practice_party_members (leader TEXT, member TEXT, PRIMARY KEY (leader, member))");
        }
    }

    @Override
    public Map<UUID, Set<UUID>> loadFriends() {
        Map<UUID, Set<UUID>> data = new HashMap<>();
        try (Connection conn = dataSource.getConnection();
                PreparedStatement ps = conn.prepareStatement("SELECT owner, friend FROM practice_friends")) {

            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                try {
                    UUID owner = UUID.fromString(rs.getString("owner"));
                    UUID friend = UUID.fromString(rs.getString("friend"));
                    data.computeIfAbsent(owner, k -> new HashSet<>()).add(friend);
                } catch (IllegalArgumentException ignored) {
                }
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to load friends from SQLite: " + e.getMessage());
        }
        return data;
    }

    @Override
    public void saveFriends(Map<UUID, Set<UUID>> friends) {
        try (Connection conn = dataSource.getConnection()) {
            // The delete and the inserts commit together. On a failure the pool rolls back what
            // is not committed when the connection closes, so the stored rows stay.
            conn.setAutoCommit(false);
            try (Statement st = conn.createStatement()) {
                st.executeUpdate("DELETE FROM practice_friends");
            }
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO practice_friends (owner, friend) VALUES (?, ?)")) {
                for (Map.Entry<UUID, Set<UUID>> entry : friends.entrySet()) {
                    for (UUID friend : entry.getValue()) {
                        ps.setString(1, entry.getKey().toString());
                        ps.setString(2, friend.toString());
                        ps.addBatch();
                    }
                }
                ps.executeBatch();
            }
            conn.commit();
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to save friends to SQLite: " + e.getMessage());
        }
    }

    @Override
    public void saveParty(Party party) {
        if (party == null) {
            return;
        }
        UUID leader = party.getLeader();
        try (Connection conn = dataSource.getConnection()) {
            // One transaction, as in saveFriends.
            conn.setAutoCommit(false);
            try (PreparedStatement del = conn.prepareStatement("DELETE FROM practice_party_members WHERE leader = ?")) {
                del.setString(1, leader.toString());
                del.executeUpdate();
            }
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO practice_party_members (leader, member) VALUES (?, ?)")) {
                // An empty member set leaves the leader with no rows, the same state that
                // removeParty produces.
                for (UUID member : party.getMembers()) {
                    ps.setString(1, leader.toString());
                    ps.setString(2, member.toString());
                    ps.addBatch();
                }
                ps.executeBatch();
            }
            conn.commit();
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to save party to SQLite: " + e.getMessage());
        }
    }

    @Override
    public void removeParty(UUID leader) {
        if (leader == null) {
            return;
        }
        try (Connection conn = dataSource.getConnection();
                PreparedStatement ps = conn.prepareStatement("DELETE FROM practice_party_members WHERE leader = ?")) {
            ps.setString(1, leader.toString());
            ps.executeUpdate();
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to remove party from SQLite: " + e.getMessage());
        }
    }

    @Override
    public void removeMember(UUID member) {
        if (member == null) {
            return;
        }
        try (Connection conn = dataSource.getConnection();
                PreparedStatement ps = conn.prepareStatement("DELETE FROM practice_party_members WHERE member = ?")) {
            ps.setString(1, member.toString());
            ps.executeUpdate();
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to remove party member from SQLite: " + e.getMessage());
        }
    }

    @Override
    public void clearParties() {
        try (Connection conn = dataSource.getConnection();
                Statement st = conn.createStatement()) {
            st.executeUpdate("DELETE FROM practice_party_members");
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to clear parties in SQLite: " + e.getMessage());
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
