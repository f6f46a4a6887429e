/*
 * Checks that MYSQL storage keeps gamemodes, arenas, the practice spawn and player kit loadouts
 * across plug-in restarts. It also checks that a refused login or a refused TLS request leaves the
 * plug-in disabled. useMySql rewrites config.yml, and the next restart or load reads it. database
 * opens a direct JDBC connection, which wipes the tables first and reads the stored ids
 * afterwards, or it stops the test when no server answers.
 */
package com.zenvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zenvefen.model.Arena;
import com.zenvefen.standin.StandInPlayer;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

/**
 * MYSQL storage against the MariaDB of this machine (localhost:3306, database, user and password
 * "zenvefen"). Without it the round trip is skipped, unless ZENVEFEN_MYSQL is set (CI).
 */
class MySqlStorageTest extends ServerTest {
    /**
     * Every table the round trip drops first, so the enable after useMySql starts from an empty
     * database and the id lists can be compared exactly.
     */
    private static final String[] TABLES = {"practice_gamemodes", "practice_arenas", "practice_spawn",
            "practice_player_kit_meta", "practice_player_kits"};

    /** Sets storage.type MYSQL and storage.mysql.* in config.yml; the next enable reads them. */
    private void useMySql(String password) throws Exception {
        // root is the per-test temporary folder, so the change lasts only for this test's server.
        File file = new File(root, "plugins/ZenveFen/config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set("storage.type", "MYSQL");
        config.set("storage.mysql.host", "localhost");
        config.set("storage.mysql.port", 3306);
        config.set("storage.mysql.database", "zenvefen");
        config.set("storage.mysql.username", "zenvefen");
        config.set("storage.mysql.password", password);
        config.save(file);
    }

    /** A connection to the database, or a skipped test (a failed one when ZENVEFEN_MYSQL is set). */
    private static Connection database() {
        try {
            return DriverManager.getConnection("jdbc:mysql://localhost:3306/zenvefen", "zenvefen", "zenvefen");
        } catch (SQLException ex) {
            if (System.getenv("ZENVEFEN_MYSQL") != null) {
                fail("MariaDB unreachable: " + ex.getMessage());
            }
            // assumeTrue(false) throws and aborts the test as skipped, so the null return is never
            // seen by a caller.
            assumeTrue(false, "no MariaDB here: " + ex.getMessage());
            return null;
        }
    }

    /**
     * Collects the id column of every row in result order; the assertions expect exactly one row
     * per table.
     */
    private static List<String> ids(Statement st, String table) throws SQLException {
        List<String> ids = new ArrayList<>();
        try (ResultSet rs = st.executeQuery("SELECT id FROM " + table)) {
            while (rs.next()) {
                ids.add(rs.getString(1));
            }
        }
        return ids;
    }

    @Test
    void s3_mysqlStorageSurvivesRestart() throws Exception {
        // One connection serves the whole test: it drops the tables, and after the restarts it
        // reads what the plug-in stored.
        try (Connection conn = database(); Statement st = conn.createStatement()) {
            for (String table : TABLES) {
                st.executeUpdate("DROP TABLE IF EXISTS " + table);
            }
            useMySql("zenvefen");
            // This restart is the first enable with the MYSQL settings, and it must leave the
            // plug-in enabled.
            restart();
            assertTrue(plugin.isEnabled());

            StandInPlayer admin = server.join("alice", true);
            gamemode(admin, "NoDebuff");
            readyArena(admin, "Castle");
            // The practice spawn goes to (10,64,20) in "world" and is compared exactly after the
            // restart.
            admin.teleport(at("world", 10, 64, 20));
            cmd(admin, "/setpracticespawn");
            // These kit editor clicks store a NoDebuff loadout that is later read as loadout 2,
            // with an iron sword in slot 5; closing the menu ends the editor session.
            cmd(admin, "/kiteditor");
            click(admin, 0);
            click(admin, 13, ClickType.RIGHT);
            click(admin, 0);
            click(admin, 5);
            click(admin, 51);
            admin.closeInventory();
            // After this second restart every value checked below comes from the database, not
            // from the old instance.
            restart();

            // Gamemode and arena ids are stored lower-cased.
            assertEquals(List.of("nodebuff"), ids(st, "practice_gamemodes"));
            assertEquals(List.of("castle"), ids(st, "practice_arenas"));
            assertEquals(Material.IRON_SWORD,
                    plugin.getGamemodeManager().getById("nodebuff").getKit().getContents()[0].getType());
            Arena arena = plugin.getArenaManager().getById("castle");
            assertTrue(arena.isEnabled());
            // The second spawn (25,64,25) from readyArena comes back as an equal Location.
            assertEquals(at("arena", 25, 64, 25), arena.getSpawn2());
            assertEquals(at("world", 10, 64, 20), plugin.getHotbarManager().getSpawnData().getLocation());
            assertEquals(Material.IRON_SWORD, plugin.getPlayerKitManager()
                    .getLoadout(admin.getUniqueId(), "nodebuff", 2).getContents()[5].getType());

            // A save that fails partway keeps what was stored: a gamemode id too long for its
            // column fails the loadout save, and the loadout saved before is back after a restart.
            cmd(admin, "/practiceeditor gamemodes add " + "Long".repeat(17));
            admin.closeInventory();
            // The editor now lists the long-named gamemode as well, and these clicks try to save a
            // loadout under it.
            cmd(admin, "/kiteditor");
            click(admin, 1);
            click(admin, 11);
            admin.closeInventory();
            restart();
            assertEquals(Material.IRON_SWORD, plugin.getPlayerKitManager()
                    .getLoadout(admin.getUniqueId(), "nodebuff", 2).getContents()[5].getType());
        }
    }

    @Test
    void s1_refusedLoginDisablesWithoutSaving() throws Exception {
        // The wrong password is written first, so the load after the disable is the one that reads
        // it.
        useMySql("wrong-password");
        server.disable(plugin);
        // Every file but config.yml is removed, so the folder can show afterwards whether the
        // failed enable wrote anything.
        File folder = new File(root, "plugins/ZenveFen");
        for (File file : folder.listFiles()) {
            if (!file.getName().equals("config.yml")) {
                assertTrue(file.delete(), file.toString());
            }
        }
        // logged captures the ZenveFen logger while a new instance loads, and the failure line
        // must be among the lines.
        List<String> log = logged(() -> plugin = (ZenveFenPlugin) server.load(ZenveFenPlugin.class));

        assertFalse(plugin.isEnabled());
        assertTrue(log.stream().anyMatch(line -> line.startsWith("Storage failed to initialize")), log::toString);
        assertEquals(List.of("config.yml"), Arrays.asList(folder.list()), "nothing saved");

        // A checked TLS connection, asked for by storage.mysql.sslMode, is refused by this
        // server, which offers no TLS.
        useMySql("zenvefen");
        // Only sslMode is added to otherwise working settings, so the refusal comes from the TLS
        // request alone.
        File file = new File(folder, "config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set("storage.mysql.sslMode", "VERIFY_IDENTITY");
        config.save(file);
        server.disable(plugin);
        log = logged(() -> plugin = (ZenveFenPlugin) server.load(ZenveFenPlugin.class));
        assertFalse(plugin.isEnabled());
        assertTrue(log.stream().anyMatch(line -> line.startsWith("Storage failed to initialize")), log::toString);
    }
}
