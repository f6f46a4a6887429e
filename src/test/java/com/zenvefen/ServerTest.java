package com.zenvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvefen.model.Arena;
import com.zenvefen.model.Gamemode;
import com.zenvefen.standin.StandInPlayer;
import com.zenvefen.standin.StandInServer;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs ZenveFen in the stand-in server, enabled from its plugin.yml as a server does, and drives
 * it the way players do: commands, menu clicks and chat.
 */
public abstract class ServerTest {
    @TempDir
    protected File root;
    protected StandInServer server;
    protected ZenveFenPlugin plugin;

    @BeforeEach
    void startServer() {
        server = StandInServer.start(root);
        plugin = (ZenveFenPlugin) server.load(ZenveFenPlugin.class);
    }

    @AfterEach
    void stopServer() {
        // Players leave before the server stops, so state kept by UUID (the tab list) is let go.
        List.copyOf(server.getOnlinePlayers()).forEach(server::quit);
        server.stop();
        assertEquals(List.of(), server.errors(), "errors in the server");
    }

    /** Runs the action and returns what ZenveFen logged meanwhile. */
    protected static List<String> logged(Runnable action) {
        List<String> lines = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                lines.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger logger = Logger.getLogger("ZenveFen");
        logger.addHandler(handler);
        try {
            action.run();
        } finally {
            logger.removeHandler(handler);
        }
        return lines;
    }

    /** Disables the plug-in and enables a new instance on the same data folder. */
    protected void restart() {
        server.disable(plugin);
        plugin = (ZenveFenPlugin) server.load(ZenveFenPlugin.class);
    }

    protected void cmd(StandInPlayer player, String line) {
        server.command(player, line);
        server.tick(1);
    }

    protected void chat(StandInPlayer player, String text) {
        server.chat(player, text);
        server.tick(1);
    }

    protected void click(StandInPlayer player, int slot) {
        click(player, slot, ClickType.LEFT);
    }

    protected void click(StandInPlayer player, int slot, ClickType type) {
        player.click(slot, type);
        server.tick(1);
    }

    /** Each player in turn opens /queue and clicks the first gamemode. */
    protected void queue(StandInPlayer... players) {
        for (StandInPlayer player : players) {
            cmd(player, "/queue");
            click(player, 0);
        }
    }

    /** The open menu's title without colour codes. */
    protected static String title(StandInPlayer player) {
        return ChatColor.stripColor(player.getOpenInventory().getTitle());
    }

    /** The item in a slot of the open menu. */
    protected static ItemStack slot(StandInPlayer player, int slot) {
        return player.getOpenInventory().getTopInventory().getItem(slot);
    }

    protected static String name(ItemStack item) {
        return ChatColor.stripColor(item.getItemMeta().getDisplayName());
    }

    /** True when the player was shown a line containing the text (colour codes ignored). */
    protected static boolean saw(StandInPlayer player, String text) {
        return player.output().stream().anyMatch(line -> ChatColor.stripColor(line).contains(text));
    }

    protected static void assertSaw(StandInPlayer player, String text) {
        assertTrue(saw(player, text), () -> "expected \"" + text + "\" in " + player.output());
    }

    protected Location at(String world, double x, double y, double z) {
        return new Location(server.getWorld(world), x, y, z, 0f, 0f);
    }

    /** An enabled gamemode, made by an admin's command, with an iron sword kit. */
    protected Gamemode gamemode(StandInPlayer admin, String name) {
        cmd(admin, "/practiceeditor gamemodes add " + name);
        Gamemode gamemode = plugin.getGamemodeManager().getById(name.toLowerCase());
        assertNotNull(gamemode, "gamemode " + name);
        admin.getInventory().clear();
        admin.getInventory().setItem(0, new ItemStack(Material.IRON_SWORD));
        click(admin, 29);
        admin.closeInventory();
        admin.getInventory().clear();
        return gamemode;
    }

    /**
     * An arena set up through its editor in the "arena" world: corners (0,60,0) and (30,80,30),
     * spawns at (5,64,5) and (25,64,25), spectators at (15,70,15), then enabled.
     */
    protected Arena readyArena(StandInPlayer admin, String name) {
        cmd(admin, "/practiceeditor arenas add " + name);
        Arena arena = plugin.getArenaManager().getById(name.toLowerCase());
        assertNotNull(arena, "arena " + name);
        setPoint(admin, arena, 0, 60, 0, 12);
        setPoint(admin, arena, 30, 80, 30, 14);
        setPoint(admin, arena, 5, 64, 5, 21);
        setPoint(admin, arena, 25, 64, 25, 23);
        setPoint(admin, arena, 15, 70, 15, 30);
        click(admin, 28);
        assertTrue(arena.isEnabled(), "arena enabled");
        admin.closeInventory();
        admin.teleport(at("world", 0.5, 64, 0.5));
        return arena;
    }

    protected void setPoint(StandInPlayer admin, Arena arena, int x, int y, int z, int button) {
        admin.teleport(at("arena", x, y, z));
        cmd(admin, "/practiceeditor arenas edit " + arena.getId());
        click(admin, button);
    }
}
