/*
 * Handles /party for players. After the feature gate and an in-match restriction, the subcommands
 * that need no target (list, leave, disband, play) are handled first. The rest resolve an online
 * target and delegate to PartyManager. play checks that the sender leads a party, then opens
 * either the gamemode GUI directly, when a valid mode is given, or the mode picker. Tab completion
 * offers subcommands, then mode tokens for play, party members for kick and leader, and online
 * players for the other targeted subcommands.
 */
package com.zenvefen.command;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.gui.PartyGamemodeGui;
import com.zenvefen.gui.PartyModeGui;
import com.zenvefen.model.Party;
import com.zenvefen.model.PartyMatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class PartyCommand implements CommandExecutor, TabCompleter {
    private final ZenveFenPlugin plugin;

    public PartyCommand(ZenveFenPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        if (!plugin.getConfig().getBoolean("features.parties.enabled", true)) {
            plugin.sendMessage(player, plugin.getConfig().getString("messages.party-feature-disabled", "&cParties are disabled on this server."));
            return true;
        }
        if (args.length == 0) {
            plugin.sendMessage(player, "&cUsage: /party <invite|accept|deny|kick|disband|leader|list|leave|play>");
            return true;
        }
        String sub = args[0].toLowerCase();
        // A player counts as in a match if either the regular or the party match manager reports
        // it.
        boolean inMatch = plugin.getMatchManager().isInMatch(player)
            || plugin.getPartyMatchManager().isInMatch(player);
        // This check runs before every subcommand branch. For example, /party invite during a duel
        // is refused, while list, leave and disband still go through.
        if (inMatch && !List.of("leave", "disband", "list").contains(sub)) {
            plugin.sendMessage(player, "&cYou can only use /party leave, /party disband, or /party list while in a match.");
            return true;
        }
        if ("list".equals(sub)) {
            plugin.getPartyManager().list(player);
            return true;
        }
        if ("leave".equals(sub)) {
            plugin.getPartyManager().leave(player);
            return true;
        }
        if ("disband".equals(sub)) {
            plugin.getPartyManager().disband(player);
            return true;
        }
        // play needs a party and leadership; the leader is compared by UUID.
        if ("play".equals(sub)) {
            Party party = plugin.getPartyManager().getParty(player.getUniqueId());
            if (party == null) {
                plugin.sendMessage(player, plugin.getConfig().getString("messages.party-none", "&cYou are not in a party."));
                return true;
            }
            if (!party.getLeader().equals(player.getUniqueId())) {
                plugin.sendMessage(player, plugin.getConfig().getString("messages.party-not-leader", "&cOnly the party leader can do that."));
                return true;
            }
            // A valid mode skips the mode picker. An unknown or missing mode, such as "/party play
            // 3v3", falls through to PartyModeGui.
            if (args.length >= 2) {
                PartyMatch.Mode mode = parseMode(args[1]);
                if (mode != null) {
                    new PartyGamemodeGui(plugin, player, mode).open();
                    return true;
                }
            }
            new PartyModeGui(plugin, player).open();
            return true;
        }
        // Everything left needs a target player as args[1].
        if (args.length < 2) {
            plugin.sendMessage(player, "&cUsage: /party " + sub + " <player>");
            return true;
        }
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null || !target.isOnline()) {
            plugin.sendMessage(player, plugin.getConfig().getString("messages.party-offline", "&cThat player is offline."));
            return true;
        }
        if (target.getUniqueId().equals(player.getUniqueId())) {
            plugin.sendMessage(player, "&cYou cannot target yourself.");
            return true;
        }
        // An unknown subcommand reaches this switch only after its target is resolved, so with an
        // offline target it gets the offline message instead of the usage line.
        switch (sub) {
            case "invite" -> plugin.getPartyManager().invite(player, target);
            case "accept" -> plugin.getPartyManager().accept(player, target);
            case "deny" -> plugin.getPartyManager().deny(player, target);
            case "kick" -> plugin.getPartyManager().kick(player, target);
            case "leader" -> plugin.getPartyManager().promote(player, target);
            default -> plugin.sendMessage(player, "&cUsage: /party <invite|accept|deny|kick|disband|leader|list|leave|play>");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!(sender instanceof Player player)) {
            return Collections.emptyList();
        }
        if (args.length == 1) {
            List<String> options = new ArrayList<>();
            for (String opt : new String[]{"invite", "accept", "deny", "kick", "disband", "leader", "list", "leave", "play"}) {
                if (opt.startsWith(args[0].toLowerCase())) {
                    options.add(opt);
                }
            }
            return options;
        }
        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // The suggested mode tokens are the same strings that parseMode accepts.
            if ("play".equals(sub)) {
                List<String> modes = new ArrayList<>();
                for (String mode : new String[]{"1v1", "2v2", "ffa"}) {
                    if (mode.startsWith(args[1].toLowerCase())) {
                        modes.add(mode);
                    }
                }
                return modes;
            }
            if (!List.of("invite", "kick", "leader", "accept", "deny").contains(sub)) {
                return Collections.emptyList();
            }
            String prefix = args[1].toLowerCase();
            List<String> names = new ArrayList<>();
            // kick and leader suggest names from the sender's own party instead of the online
            // list, and nothing when the sender has no party.
            if ("kick".equals(sub) || "leader".equals(sub)) {
                Party party = plugin.getPartyManager().getParty(player.getUniqueId());
                if (party == null) {
                    return Collections.emptyList();
                }
                for (String name : plugin.getPartyManager().getMemberNames(party)) {
                    if (name.toLowerCase().startsWith(prefix)) {
                        names.add(name);
                    }
                }
                return names;
            }
            // invite, accept and deny suggest online players other than the sender, matched by
            // case-insensitive prefix.
            for (Player online : Bukkit.getOnlinePlayers()) {
                if (online.getUniqueId().equals(player.getUniqueId())) {
                    continue;
                }
                if (online.getName().toLowerCase().startsWith(prefix)) {
                    names.add(online.getName());
                }
            }
            return names;
        }
        return Collections.emptyList();
    }

    /**
     * Matching ignores case. It returns null for any unknown token, and the play branch treats
     * null as "open the mode picker".
     */
    private PartyMatch.Mode parseMode(String input) {
        switch (input.toLowerCase()) {
            case "1v1" -> { return PartyMatch.Mode.ONE_V_ONE; }
            case "2v2" -> { return PartyMatch.Mode.TWO_V_TWO; }
            case "ffa" -> { return PartyMatch.Mode.FFA; }
            default -> { return null; }
        }
    }
}
