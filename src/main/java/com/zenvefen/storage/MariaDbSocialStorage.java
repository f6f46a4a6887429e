/*
 * Implements SocialStorage on MariaDB through a HikariCP connection pool. init reads the
 * connection settings from the plugin config, opens the pool and creates two tables if they are
 * missing. One table holds directed owner-to-friend rows and the other holds leader-to-member
 * party rows, with every UUID stored as text. init must run before any other method, because the
 * pool is null until then. Every method after init logs a warning and swallows its failure instead
 * of throwing, so callers see an empty result or nothing at all.
 */
package com.zenvefen.storage;

import com.zenvefen.model.Party;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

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

public class MariaDbSocialStorage implements SocialStorage {
    private final Plugin plugin;
    /**
     * Null until init succeeds. Each method borrows its own connection from this pool and returns
     * it when the try block ends.
     */
    private HikariDataSource dataSource;

    public MariaDbSocialStorage(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void init() throws Exception {
        String host = plugin.getConfig().getString("social.storage.mariadb.host");
        int port = plugin.getConfig().getInt("social.storage.mariadb.port");
        String database = plugin.getConfig().getString("social.storage.mariadb.database");
        String username = plugin.getConfig().getString("social.storage.mariadb.username");
        String password = plugin.getConfig().getString("social.storage.mariadb.password");
        // The pool size falls back to 10 when the key is absent, the TLS mode to a checked TLS
        // connection.
        int poolSize = plugin.getConfig().getInt("social.storage.mariadb.poolSize", 10);
        String sslMode = plugin.getConfig().getString("social.storage.mariadb.sslMode", "verify-full");

        HikariConfig config = new HikariConfig();
        config.setJdbcUrl("jdbc:mariadb://" + host + ":" + port + "/" + database + "?sslMode=" + sslMode + "&characterEncoding=utf8");
        config.setUsername(username);
        config.setPassword(password);
        config.setMaximumPoolSize(poolSize);

        dataSource = new HikariDataSource(config);

        // Unlike the other methods, init lets connection and DDL errors propagate, so the caller
        // learns that the storage is unusable.
        try (Connection conn = dataSource.getConnection();
             Statement st = conn.createStatement()) {
            // 36 characters fits a UUID's text form. The composite primary key rejects a repeated
            // owner/friend or leader/member pair.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS practice_friends (owner VARCHAR(36), friend VARCHAR(36), PRIMARY KEY (owner, friend))");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS practice_party_members (leader VARCHAR(36), member VARCHAR(36), PRIMARY KEY (leader, member))");
        }
    }

    @Override
    public Map<UUID, Set<UUID>> loadFriends() {
        // A row with a malformed UUID is skipped on its own. A failure of the query itself returns
        // only the rows gathered before the error, which may be none.
        Map<UUID, Set<UUID>> data = new HashMap<>();
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT owner, friend FROM practice_friends");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                try {
                    UUID owner = UUID.fromString(rs.getString("owner"));
                    UUID friend = UUID.fromString(rs.getString("friend"));
                    // Friendship is stored one way: B appears in A's set only if an (A, B) row
                    // exists, so a mutual friendship needs two rows.
                    data.computeIfAbsent(owner, k -> new HashSet<>()).add(friend);
                } catch (IllegalArgumentException ignored) {
                }
            }
        } catch (Exception ex) {
            plugin.getLogger().warning("Failed to load friends from MariaDB: " + ex.getMessage());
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
                // This is a full replace, so passing an empty map commits a table with no friend
                // rows at all.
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
                // Sending all pairs in one batch avoids a round trip per row. Each owner's pairs
                // come from a Set, so this loop never repeats a pair.
                ps.executeBatch();
            }
            conn.commit();
        } catch (Exception ex) {
            plugin.getLogger().warning("Failed to save friends to MariaDB: " + ex.getMessage());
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
            // Only this leader's rows are replaced, and other parties stay untouched. The member
            // list is written as getMembers returns it, whether or not it includes the leader.
            try (PreparedStatement del = conn.prepareStatement("DELETE FROM practice_party_members WHERE leader = ?")) {
                del.setString(1, leader.toString());
                del.executeUpdate();
            }
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO practice_party_members (leader, member) VALUES (?, ?)")) {
                for (UUID member : party.getMembers()) {
                    ps.setString(1, leader.toString());
                    ps.setString(2, member.toString());
                    ps.addBatch();
                }
                ps.executeBatch();
            }
            conn.commit();
        } catch (Exception ex) {
            plugin.getLogger().warning("Failed to save party to MariaDB: " + ex.getMessage());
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
        } catch (Exception ex) {
            plugin.getLogger().warning("Failed to remove party from MariaDB: " + ex.getMessage());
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
        } catch (Exception ex) {
            plugin.getLogger().warning("Failed to remove party member from MariaDB: " + ex.getMessage());
        }
    }

    @Override
    public void clearParties() {
        try (Connection conn = dataSource.getConnection();
             Statement st = conn.createStatement()) {
            // Empties the party table only. Friend rows are unaffected.
            st.executeUpdate("DELETE FROM practice_party_members");
        } catch (Exception ex) {
            plugin.getLogger().warning("Failed to clear parties in MariaDB: " + ex.getMessage());
        }
    }

    /**
     * Closes the connection pool; init opens a new one.
     */
    @Override
    public void close() {
        // Skips the close when init never ran or failed before the pool was built. The closed pool
        // stays referenced afterwards, so data calls made before a new init fail and only log a
        // warning.
        if (dataSource != null) {
            dataSource.close();
        }
    }
}
