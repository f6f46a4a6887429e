// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server {
    String getName();

    Logger getLogger();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ScoreboardManager getScoreboardManager();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(UUID id);

    /**
     * The exact name (any case) or else the online player whose name starts with it, the closest
     * in length.
     */
    Player getPlayer(String name);

    Player getPlayerExact(String name);

    World getWorld(String name);

    PluginCommand getPluginCommand(String name);

    ConsoleCommandSender getConsoleSender();
}
