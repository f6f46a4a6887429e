/*
 * Gives /leave exactly one action, checked in priority order: stop spectating, forfeit a match in
 * MatchManager, leave a party match, and otherwise leave the queue. A player who is spectating is
 * only removed from spectating, even if another state also applies. The queue call at the end runs
 * for any player who matched none of the earlier checks, whether queued or not.
 */
package com.zenvefen.command;

import com.zenvefen.ZenveFenPlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LeaveCommand implements CommandExecutor {
    private final ZenveFenPlugin plugin;

    public LeaveCommand(ZenveFenPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        if (plugin.getSpectateManager().isSpectating(player)) {
            plugin.getSpectateManager().leave(player);
            return true;
        }
        if (plugin.getMatchManager().isInMatch(player)) {
            plugin.getMatchManager().forfeit(player);
            return true;
        }
        if (plugin.getPartyMatchManager().isInMatch(player)) {
            plugin.getPartyMatchManager().leaveMatch(player);
            return true;
        }
        plugin.getQueueManager().leaveQueue(player);
        return true;
    }
}
