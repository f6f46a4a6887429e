/*
 * Shows a 27-slot menu of round counts for a party match and starts that match when the party
 * leader clicks one. Each of the nine bottom-row icons carries its round count and the resulting
 * "first to" target. At click time the handler looks up the clicker's party, refuses non-members
 * and non-leaders with a config-backed message, then closes the menu and passes party, mode,
 * gamemode and rounds to the party match manager.
 */
package com.zenvefen.gui;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Gamemode;
import com.zenvefen.model.Party;
import com.zenvefen.model.PartyMatch;
import com.zenvefen.util.GuiUtil;
import com.zenvefen.util.ItemBuilder;
import com.zenvefen.util.SoundUtil;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PartyRoundsGui extends AbstractGui {

    private final ZenveFenPlugin plugin;
    private final PartyMatch.Mode mode;
    private final Gamemode gamemode;

    public PartyRoundsGui(ZenveFenPlugin plugin, Player player, PartyMatch.Mode mode, Gamemode gamemode) {
        super(player, 27, plugin.getConfig().getString("ui.titles.duel_rounds"));
        this.plugin = plugin;
        this.mode = mode;
        this.gamemode = gamemode;
    }

    @Override
    protected void draw(Inventory inventory) {
        fillBackground(GuiUtil.backgroundItem(plugin));

        // slots, rounds and wools are parallel arrays. Index i pairs one slot, one round count and
        // one wool colour, so all three must stay the same length and in matching order. Slots
        // 18–26 are the bottom row of the 27-slot menu.
        int[] slots = {18, 19, 20, 21, 22, 23, 24, 25, 26};
        int[] rounds = {1, 2, 3, 4, 5, 10, 15, 20, 25};
        Material[] wools = {
                Material.GREEN_WOOL, Material.LIME_WOOL, Material.YELLOW_WOOL,
                Material.ORANGE_WOOL, Material.RED_WOOL, Material.PINK_WOOL,
                Material.MAGENTA_WOOL, Material.PURPLE_WOOL, Material.BLACK_WOOL
        };

        for (int i = 0; i < rounds.length; i++) {
            setRoundItem(slots[i], wools[i], rounds[i]);
        }
    }

    private void setRoundItem(int slot, Material material, int rounds) {
        // This is a strict majority of the rounds. For example, 5 gives 5/2 = 2, plus 1 makes 3; 4
        // gives 3; 1 gives 1.
        int winsNeeded = (rounds / 2) + 1;
        ItemStack item = new ItemBuilder(material)
                .name("&aRounds: " + rounds)
                .lore(Arrays.asList(
                        "&7First to " + winsNeeded + " wins",
                        "&7Click to start"
                ))
                .build();
        setItem(slot, item, e -> {
                    // The party is looked up when the icon is clicked rather than when the menu is
                    // drawn, so joining or leaving after opening is still seen.
                    Party party = plugin.getPartyManager().getParty(player.getUniqueId());
                    if (party == null) {
                        plugin.sendMessage(player, plugin.getConfig().getString("messages.party-none",
                                "&cYou are not in a party."));
                        return;
                    }
                    // A member who is not the leader gets the message and nothing starts; the menu
                    // is left open.
                    if (!party.getLeader().equals(player.getUniqueId())) {
                        plugin.sendMessage(player, plugin.getConfig().getString("messages.party-not-leader",
                                "&cOnly the party leader can do that."));
                        return;
                    }
                    SoundUtil.play(player, plugin, "success");
                    player.closeInventory();
                    plugin.getPartyMatchManager().startMatch(party, mode, gamemode, rounds);
                }
        );
    }
}
