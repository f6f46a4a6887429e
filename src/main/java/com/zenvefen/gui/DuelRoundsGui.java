/*
 * Runs the second step of a duel challenge. It shows the target's head and nine round-count
 * choices, and a click checks that the duel can start before sending a request through the duel
 * request manager. The checks run in this order: the target is online, the challenger is neither
 * in a match nor spectating, the target is neither, and the arena manager finds an available arena
 * for the gamemode. The first failed check sends a message and stops the click. On success the
 * menu closes before the request is sent.
 */
package com.zenvefen.gui;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Arena;
import com.zenvefen.model.Gamemode;
import com.zenvefen.util.GuiUtil;
import com.zenvefen.util.ItemBuilder;
import com.zenvefen.util.SoundUtil;
import com.zenvefen.util.Text;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class DuelRoundsGui extends AbstractGui {

    private final ZenveFenPlugin plugin;
    private final Player target;
    private final Gamemode gamemode;

    public DuelRoundsGui(ZenveFenPlugin plugin, Player player, Player target, Gamemode gamemode) {
        super(player, 27, plugin.getConfig().getString("ui.titles.duel_rounds"));
        this.plugin = plugin;
        this.target = target;
        this.gamemode = gamemode;
    }

    @Override
    protected void draw(Inventory inventory) {
        fillBackground(GuiUtil.backgroundItem(plugin));
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta != null) {
            meta.setOwningPlayer(target);
            meta.setDisplayName(Text.color("&a" + target.getName()));
            head.setItemMeta(meta);
        }
        // The head is placed with no click handler.
        setItem(4, head, null);

        // The bottom row, slots 18 to 26, holds the round choices from 1 up to 25.
        setRoundItem(18, Material.GREEN_WOOL, 1);
        setRoundItem(19, Material.LIME_WOOL, 2);
        setRoundItem(20, Material.YELLOW_WOOL, 3);
        setRoundItem(21, Material.ORANGE_WOOL, 4);
        setRoundItem(22, Material.RED_WOOL, 5);
        setRoundItem(23, Material.PINK_WOOL, 10);
        setRoundItem(24, Material.MAGENTA_WOOL, 15);
        setRoundItem(25, Material.PURPLE_WOOL, 20);
        setRoundItem(26, Material.BLACK_WOOL, 25);
    }

    private void setRoundItem(int slot, Material material, int rounds) {
        // Takes a majority of the rounds by integer division: 5 rounds give 5 / 2 + 1 = 3, 10 give
        // 6, and 1 gives 1.
        int requiredWins = rounds / 2 + 1;
        ItemStack item = new ItemBuilder(material)
                .name("&aRounds: " + rounds)
                .lore(Arrays.asList(
                        "&7First to " + requiredWins + " wins",
                        "&7Click to start duel"
                ))
                .build();
        setItem(slot, item, e -> {
            // The target may have left between the menu opening and the click, so presence is
            // checked again at click time.
            if (!target.isOnline()) {
                plugin.sendMessage(player, "&cPlayer not found.");
                return;
            }
            if (plugin.getMatchManager().isInMatch(player) || plugin.getSpectateManager().isSpectating(player)) {
                plugin.sendMessage(player, "&cYou cannot duel right now.");
                return;
            }
            if (plugin.getMatchManager().isInMatch(target) || plugin.getSpectateManager().isSpectating(target)) {
                plugin.sendMessage(player, "&cThat player is busy.");
                return;
            }
            Arena arena = plugin.getArenaManager().findAvailableArena(gamemode);
            if (arena == null) {
                plugin.sendMessage(player, plugin.getConfig().getString("messages.no-arenas"));
                return;
            }
            SoundUtil.play(player, plugin, "success");
            player.closeInventory();
            plugin.getDuelRequestManager().sendRequest(player, target, gamemode, rounds);
        });
    }
}
