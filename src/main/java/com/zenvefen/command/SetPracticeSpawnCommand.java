/*
 * Lets an admin set the practice spawn to their current location, which is handed to the hotbar
 * manager as SpawnData. Console senders and players without the admin permission only get a
 * message.
 */
package com.zenvefen.command;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.SpawnData;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SetPracticeSpawnCommand implements CommandExecutor {
    private final ZenveFenPlugin plugin;

    public SetPracticeSpawnCommand(ZenveFenPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        if (!player.hasPermission(plugin.getAdminPermission())) {
            plugin.sendMessage(player, plugin.getConfig().getString("messages.no-permission"));
            return true;
        }
        // The spawn is the sender's own location at the moment the command runs; no coordinate
        // arguments are read.
        plugin.getHotbarManager().setSpawnData(new SpawnData(player.getLocation()));
        plugin.sendMessage(player, "&aPractice spawn set.");
        return true;
    }
}
