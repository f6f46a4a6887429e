/*
 * Opens the settings GUI for a player. Console senders are refused, and a permission check applies
 * only when the config turns it on.
 */
package com.zenvefen.command;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.gui.SettingsGui;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SettingsCommand implements CommandExecutor {
    private final ZenveFenPlugin plugin;

    public SettingsCommand(ZenveFenPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        // The check is off when the key is missing, so by default every player can open settings.
        // When it is on, the node defaults to "practice.settings".
        boolean permEnabled = plugin.getConfig().getBoolean("settings.command.permission.enabled", false);
        if (permEnabled) {
            String node = plugin.getConfig().getString("settings.command.permission.node", "practice.settings");
            if (!player.hasPermission(node)) {
                plugin.sendMessage(player, plugin.getConfig().getString("messages.no-permission"));
                return true;
            }
        }
        new SettingsGui(plugin, player).open();
        return true;
    }
}
