/*
 * Lists the enabled gamemodes in a 27-slot menu, one per slot starting at slot 0. Each icon shows
 * how many players are queued for that mode and how many are in a match of it. Clicking an icon
 * puts the player into that mode's queue and closes the menu.
 */
package com.zenvefen.gui;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.DuelMatch;
import com.zenvefen.model.Gamemode;
import com.zenvefen.util.GuiUtil;
import com.zenvefen.util.IconUtil;
import com.zenvefen.util.SoundUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class QueueGui extends AbstractGui {

    private final ZenveFenPlugin plugin;

    public QueueGui(ZenveFenPlugin plugin, Player player) {
        super(player, 27, plugin.getConfig().getString("ui.titles.queue"));
        this.plugin = plugin;
    }

    @Override
    protected void draw(Inventory inventory) {
        fillBackground(GuiUtil.backgroundItem(plugin));
        List<Gamemode> modes = plugin.getGamemodeManager().getEnabled();

        // The loop stops at the smaller of size and the number of enabled modes, so modes beyond
        // the available slots get no icon.
        for (int i = 0; i < Math.min(size, modes.size()); i++) {
            Gamemode mode = modes.get(i);
            int inQueue = plugin.getQueueManager().getQueueSize(mode.getId());
            // This scans every online player once per gamemode shown, so the work grows with
            // players times modes.
            int inMatch = countInMatch(mode.getId());

            ItemStack item = IconUtil.gamemodeIcon(mode, Arrays.asList(
                    "&7Click to queue",
                    "&aPlayers in queue: &e" + inQueue,
                    "&cPlayers in a match: &e" + inMatch
            ));

            setItem(i, item, e -> {
                SoundUtil.play(player, plugin, "click");
                plugin.getQueueManager().joinQueue(player, mode);
                player.closeInventory();
            });
        }
    }

    /**
     * Matches are found through each online player, so both players of one match lead to the same
     * match. The seen set stops them being counted twice. For example, with A against B both
     * online, A's turn adds A and B for a count of 2, and B's turn adds nothing, leaving 2.
     */
    private int countInMatch(String gamemodeId) {
        int count = 0;
        Set<UUID> seen = new HashSet<>();
        for (Player online : plugin.getServer().getOnlinePlayers()) {
            DuelMatch match = plugin.getMatchManager().getMatch(online);
            if (match == null) continue;
            if (!gamemodeId.equals(match.getGamemodeId())) continue;
            if (seen.add(match.getPlayer1())) count++;
            if (seen.add(match.getPlayer2())) count++;
        }
        return count;
    }
}
