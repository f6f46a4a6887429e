/*
 * Turns /duel into one of three actions after shared checks that run in a fixed order: the sender
 * is a player, arguments are present, and the named target is online and is not the sender. Accept
 * and deny then go straight to the duel request manager. A challenge first requires both players
 * to be outside duels and spectating, and only then opens the gamemode menu. Tab completion
 * suggests subcommands and online names for the first argument, and pending requester names after
 * accept or deny, keeping only entries that start with the typed text, ignoring case.
 */
package com.zenvefen.command;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.gui.DuelGamemodeGui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /duel. "/duel <player>" opens the gamemode menu of a challenge, and accept and deny
 * answer a request (the clickable chat buttons run them). Every path returns true.
 */
public class DuelCommand implements CommandExecutor, TabCompleter {
    private final ZenveFenPlugin plugin;

    public DuelCommand(ZenveFenPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        if (args.length == 0) {
            plugin.sendMessage(player, "&cUsage: /duel <player|accept|deny> [player]");
            return true;
        }
        String sub = args[0].toLowerCase();
        // Decides which argument names the target: "/duel Accept Bob" gives sub "accept" and looks
        // up args[1], while "/duel Bob" looks up args[0]. A player whose name is accept or deny is
        // therefore read as the subcommand.
        boolean answer = "accept".equals(sub) || "deny".equals(sub);
        if (answer && args.length < 2) {
            plugin.sendMessage(player, "&cUsage: /duel " + sub + " <player>");
            return true;
        }
        Player target = Bukkit.getPlayer(answer ? args[1] : args[0]);
        if (target == null || !target.isOnline()) {
            plugin.sendMessage(player, "&cPlayer not found.");
            return true;
        }
        // Compared by UUID, and placed before the branch, so accept and deny cannot name the
        // sender either.
        if (target.getUniqueId().equals(player.getUniqueId())) {
            plugin.sendMessage(player, "&cYou cannot target yourself.");
            return true;
        }
        if ("accept".equals(sub)) {
            plugin.getDuelRequestManager().accept(player, target);
            return true;
        }
        if ("deny".equals(sub)) {
            plugin.getDuelRequestManager().deny(player, target);
            return true;
        }
        // The same checks DuelRoundsGui makes again on the final click.
        if (plugin.getMatchManager().isInMatch(player) || plugin.getSpectateManager().isSpectating(player)) {
            plugin.sendMessage(player, "&cYou cannot duel right now.");
            return true;
        }
        if (plugin.getMatchManager().isInMatch(target) || plugin.getSpectateManager().isSpectating(target)) {
            plugin.sendMessage(player, "&cThat player is busy.");
            return true;
        }
        new DuelGamemodeGui(plugin, player, target).open();
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!(sender instanceof Player player)) {
            return Collections.emptyList();
        }
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            options.add("accept");
            options.add("deny");
            for (Player online : Bukkit.getOnlinePlayers()) {
                if (!online.getUniqueId().equals(player.getUniqueId())) {
                    options.add(online.getName());
                }
            }
        } else if (args.length == 2 && List.of("accept", "deny").contains(args[0].toLowerCase())) {
            options.addAll(plugin.getDuelRequestManager().getPendingRequesterNames(player));
        } else {
            return Collections.emptyList();
        }
        // Only the last argument is matched, lowercased on both sides: typing "ac" keeps "accept",
        // and an empty argument keeps every option.
        String prefix = args[args.length - 1].toLowerCase();
        List<String> results = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase().startsWith(prefix)) {
                results.add(option);
            }
        }
        return results;
    }
}
