package com.zenvefen.command;

import com.zenvefen.ZenveFenPlugin;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /spectate <player>. The manager itself checks that the target is in a duel and that the
 * arena has a spectator spawn. /leave stops spectating.
 */
public class SpectateCommand implements CommandExecutor {
    private final ZenveFenPlugin plugin;

    public SpectateCommand(ZenveFenPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        if (args.length == 0) {
            plugin.sendMessage(player, "&cUsage: /spectate <player>");
            return true;
        }
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null || !target.isOnline()) {
            plugin.sendMessage(player, "&cPlayer not found.");
            return true;
        }
        if (target.getUniqueId().equals(player.getUniqueId())) {
            plugin.sendMessage(player, "&cYou cannot target yourself.");
            return true;
        }
        if (plugin.getMatchManager().isInMatch(player)
                || plugin.getPartyMatchManager().isInMatch(player)
                || plugin.getSpectateManager().isSpectating(player)) {
            plugin.sendMessage(player, "&cYou cannot spectate right now.");
            return true;
        }
        plugin.getSpectateManager().spectate(player, target);
        // spectate records its state at once when it goes ahead. A spectator must not stay queued,
        // or the queue could pair them into a duel.
        if (plugin.getSpectateManager().isSpectating(player)) {
            plugin.getQueueManager().leaveQueue(player);
        }
        return true;
    }
}
