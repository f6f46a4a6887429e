package com.zenvefen.command;

import com.zenvefen.ZenveFenPlugin;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Admin command. "/zenvefen reload" rereads config.yml; the console may run it too.
 */
public class ZenveFenCommand implements CommandExecutor, TabCompleter {
    private final ZenveFenPlugin plugin;

    public ZenveFenCommand(ZenveFenPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission(plugin.getAdminPermission())) {
            plugin.sendMessage(sender, plugin.getConfig().getString("messages.no-permission"));
            return true;
        }
        if (args.length == 0 || !"reload".equalsIgnoreCase(args[0])) {
            plugin.sendMessage(sender, "&cUsage: /zenvefen reload");
            return true;
        }
        plugin.reloadConfig();
        // The reload brings back the file's features.* values, so the forced disables are applied
        // again, then whatever friends and parties state they turn off is cleared.
        plugin.enforceTemporaryFeatureDisables();
        plugin.disableSocialFeatureRuntime();
        plugin.sendMessage(sender, "&aConfig reloaded.");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1 && "reload".startsWith(args[0].toLowerCase())) {
            return List.of("reload");
        }
        return Collections.emptyList();
    }
}
