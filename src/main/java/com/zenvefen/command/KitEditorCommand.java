/*
 * Opens the kit editor's gamemode menu for a player sender; the console gets a plain refusal. The
 * match check runs first, so the menu, and with it the inventory mask, never opens for someone in
 * a duel or party match.
 */
package com.zenvefen.command;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.gui.KitEditorGamemodeGui;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the kit editor. Opening it masks the player's inventory (KitEditorGamemodeGui.open), so it
 * is refused during a duel or party match.
 */
public class KitEditorCommand implements CommandExecutor {
    private final ZenveFenPlugin plugin;

    public KitEditorCommand(ZenveFenPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        if (plugin.getMatchManager().isInMatch(player) || plugin.getPartyMatchManager().isInMatch(player)) {
            plugin.sendMessage(player, "&cYou cannot edit kits while in a match.");
            return true;
        }
        // A new menu object is built on every use, so no menu state carries over between openings.
        new KitEditorGamemodeGui(plugin, player).open();
        return true;
    }
}
