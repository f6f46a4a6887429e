/*
 * Opens the queue GUI for a player who has the queue permission and, when parties are enabled, is
 * not in a party. Console senders, players without permission and party members get a message
 * instead, and every path returns true.
 */
package com.zenvefen.command;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.gui.QueueGui;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class QueueCommand implements CommandExecutor {
    private final ZenveFenPlugin plugin;

    public QueueCommand(ZenveFenPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        if (!player.hasPermission("practice.queue")) {
            plugin.sendMessage(player, plugin.getConfig().getString("messages.no-permission"));
            return true;
        }
        // Parties count as enabled when the config key is missing, so the party block applies by
        // default. With parties off, party membership is not checked at all.
        if (plugin.getConfig().getBoolean("features.parties.enabled", true)) {
            if (plugin.getPartyManager().getParty(player.getUniqueId()) != null) {
                plugin.sendMessage(player, plugin.getConfig().getString("messages.party-queue-block", "&cYou cannot queue while in a party."));
                return true;
            }
        }
        new QueueGui(plugin, player).open();
        return true;
    }
}
