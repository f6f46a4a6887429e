package com.zenvefen.manager;

import com.zenvefen.gui.KitEditorGamemodeGui;
import com.zenvefen.gui.KitEditorLoadoutGui;
import com.zenvefen.gui.KitLayoutGui;
import com.zenvefen.model.InventorySnapshot;
import com.zenvefen.util.ItemBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Owns the in-memory masking session used by the kit editor pages.
 * Entering the editor swaps the player's inventory to a red-pane mask and stores the original contents.
 */
public class KitEditorSessionManager {

    // Original inventories captured when the player enters the editor session.
    private final Map<UUID, InventorySnapshot> snapshots = new HashMap<>();
    /**
     * Tracks who is masked. enter() checks this set, so entering twice cannot replace the stored
     * snapshot with the mask.
     */
    private final Set<UUID> active = new HashSet<>();

    // Mask items reused by all kit editor pages.
    private final ItemStack maskPane = new ItemBuilder(Material.RED_STAINED_GLASS_PANE)
            .name("&cCurrently Editing a Kit")
            .build();
    /**
     * 36 covers main storage including the hotbar. 4 covers the armor slots. Every slot holds the
     * same pane.
     */
    private final ItemStack[] maskedContents = new ItemStack[36];
    private final ItemStack[] maskedArmor = new ItemStack[4];

    public KitEditorSessionManager() {
        Arrays.fill(maskedContents, maskPane);
        Arrays.fill(maskedArmor, maskPane);
    }

    /**
     * Enter the kit editor session, masking the player inventory.
     */
    public void enter(Player player) {
        // Re-entry is ignored. Snapshotting again would capture the red panes instead of the real
        // inventory.
        if (player == null || active.contains(player.getUniqueId())) {
            return;
        }
        snapshots.put(player.getUniqueId(), InventorySnapshot.fromPlayer(player));
        active.add(player.getUniqueId());
        // The templates are cloned so the inventory never receives the shared arrays themselves.
        player.getInventory().setContents(maskedContents.clone());
        player.getInventory().setArmorContents(maskedArmor.clone());
        player.getInventory().setItemInOffHand(maskPane);
    }

    /**
     * Exit the editor and restore the original inventory.
     */
    public void exit(Player player) {
        if (player == null) {
            return;
        }
        // Works even without an active session. With no snapshot the inventory is left as it is.
        InventorySnapshot snapshot = snapshots.remove(player.getUniqueId());
        active.remove(player.getUniqueId());
        if (snapshot != null) {
            snapshot.apply(player);
        }
    }

    public boolean isInSession(Player player) {
        return player != null && active.contains(player.getUniqueId());
    }

    /**
     * True for any of the three kit editor pages, whichever one is open.
     */
    public static boolean isKitEditorHolder(InventoryHolder holder) {
        return holder instanceof KitEditorGamemodeGui
                || holder instanceof KitEditorLoadoutGui
                || holder instanceof KitLayoutGui;
    }
}
