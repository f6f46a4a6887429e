/*
 * Handles /friend for players. list prints the friend names, and the other subcommands resolve an
 * online target and pass both players to FriendManager. Tab completion suggests subcommands and
 * then the names of online players. onCommand returns true on every path, so Bukkit never prints
 * the plugin.yml usage text.
 */
package com.zenvefen.command;

import com.zenvefen.ZenveFenPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class FriendCommand implements CommandExecutor, TabCompleter {
    private final ZenveFenPlugin plugin;

    public FriendCommand(ZenveFenPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        // The feature gate comes before any argument parsing, so a disabled server gives the same
        // reply whatever the arguments are.
        if (!plugin.getConfig().getBoolean("features.friends.enabled", true)) {
            plugin.sendMessage(player, plugin.getConfig().getString("messages.friend-feature-disabled", "&cFriends are disabled on this server."));
            return true;
        }
        if (args.length == 0) {
            plugin.sendMessage(player, "&cUsage: /friend <add|remove|list|accept|deny> [player]");
            return true;
        }
        // Lowercasing lets /friend LIST and /friend list behave the same.
        String sub = args[0].toLowerCase();
        if ("list".equals(sub)) {
            List<String> friends = plugin.getFriendManager().getFriendNames(player);
            if (friends.isEmpty()) {
                plugin.sendMessage(player, plugin.getConfig().getString("messages.friend-list-empty", "&eYou have no friends online."));
                return true;
            }
            // The names are joined into %list%. For example, ["Alex", "Sam"] becomes "Alex, Sam".
            plugin.sendMessage(player, plugin.getConfig().getString("messages.friend-list", "&aFriends online: &f%list%")
                .replace("%list%", String.join(", ", friends)));
            return true;
        }
        // list is handled above because it needs no target; every other subcommand requires
        // args[1].
        if (args.length < 2) {
            plugin.sendMessage(player, "&cUsage: /friend " + sub + " <player>");
            return true;
        }
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null || !target.isOnline()) {
            plugin.sendMessage(player, plugin.getConfig().getString("messages.friend-offline", "&cThat player is offline."));
            return true;
        }
        // Players are compared by UUID, not by name, so a player cannot target themselves.
        if (target.getUniqueId().equals(player.getUniqueId())) {
            plugin.sendMessage(player, "&cYou cannot target yourself.");
            return true;
        }
        // The target is resolved before the subcommand is checked. So "/friend foo Name" with an
        // offline Name gets the offline message, and the usage line appears only when the target
        // is online.
        switch (sub) {
            case "add" -> plugin.getFriendManager().sendRequest(player, target);
            case "remove" -> plugin.getFriendManager().remove(player, target);
            case "accept" -> plugin.getFriendManager().accept(player, target);
            case "deny" -> plugin.getFriendManager().deny(player, target);
            default -> plugin.sendMessage(player, "&cUsage: /friend <add|remove|list|accept|deny> [player]");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!(sender instanceof Player player)) {
            return Collections.emptyList();
        }
        // First argument: subcommands filtered by case-insensitive prefix. For example, "a" gives
        // add and accept.
        if (args.length == 1) {
            List<String> options = new ArrayList<>();
            for (String opt : new String[]{"add", "remove", "list", "accept", "deny"}) {
                if (opt.startsWith(args[0].toLowerCase())) {
                    options.add(opt);
                }
            }
            return options;
        }
        // Second argument: names are offered only for subcommands that take a player; list gets
        // nothing.
        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            if (!List.of("add", "remove", "accept", "deny").contains(sub)) {
                return Collections.emptyList();
            }
            String prefix = args[1].toLowerCase();
            List<String> names = new ArrayList<>();
            for (Player online : Bukkit.getOnlinePlayers()) {
                if (online.getUniqueId().equals(player.getUniqueId())) {
                    continue;
                }
                // The prefix match ignores case, but names are returned in their original case,
                // and the sender is skipped.
                if (online.getName().toLowerCase().startsWith(prefix)) {
                    names.add(online.getName());
                }
            }
            return names;
        }
        // Three or more arguments have nothing to complete.
        return Collections.emptyList();
    }
}
