// Part of the stand-in server for the ZenveFen build and tests: an open window and its clicks.
package com.zenvefen.standin.inventory;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * The top inventory above the player's storage, with a stack on the cursor. Raw slots
 * 0..top-1 are the top, then top+0..26 the storage slots 9-35 and top+27..35 the hotbar 0-8.
 * {@link #click} plays a click the way the game does: the event first, then the vanilla move.
 */
public class StandInInventoryView implements InventoryView {
    private static final int OFFHAND = 40;

    private final Inventory top;
    private final PlayerInventory bottom;
    private final HumanEntity player;
    private final String title;
    private ItemStack cursor;

    public StandInInventoryView(Inventory top, PlayerInventory bottom, HumanEntity player, String title) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
        this.title = title;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return bottom;
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public ItemStack getCursor() {
        return cursor;
    }

    @Override
    public void setCursor(ItemStack item) {
        cursor = isEmpty(item) ? null : item.clone();
    }

    @Override
    public Inventory getInventory(int rawSlot) {
        if (rawSlot == OUTSIDE) {
            return null;
        }
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            throw new IllegalArgumentException("Raw slot " + rawSlot + " is outside this view");
        }
        return rawSlot < top.getSize() ? top : bottom;
    }

    @Override
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) {
            return rawSlot;
        }
        int local = rawSlot - top.getSize();
        return local < 27 ? local + 9 : local - 27;
    }

    @Override
    public ItemStack getItem(int rawSlot) {
        Inventory inventory = getInventory(rawSlot);
        return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
    }

    @Override
    public void setItem(int rawSlot, ItemStack item) {
        Inventory inventory = getInventory(rawSlot);
        if (inventory != null) {
            inventory.setItem(convertSlot(rawSlot), item);
        }
    }

    @Override
    public int countSlots() {
        return top.getSize() + 36;
    }

    /**
     * A click without a hotbar key (anything but NUMBER_KEY).
     */
    public void click(int rawSlot, ClickType click) {
        click(rawSlot, click, -1);
    }

    /**
     * Fires the InventoryClickEvent with the action this click takes, then, unless it was
     * cancelled, moves the items as the game does. hotbarButton (0-8) is the key of a
     * NUMBER_KEY click.
     */
    public void click(int rawSlot, ClickType click, int hotbarButton) {
        if (click == ClickType.NUMBER_KEY && (hotbarButton < 0 || hotbarButton > 8)) {
            throw new IllegalArgumentException("A NUMBER_KEY click needs a hotbar button from 0 to 8");
        }
        // Throws for a raw slot outside this view.
        getInventory(rawSlot);
        int key = click == ClickType.NUMBER_KEY ? hotbarButton : click == ClickType.SWAP_OFFHAND ? OFFHAND : -1;
        InventoryClickEvent event = new InventoryClickEvent(this, rawSlot, click, actionFor(rawSlot, click, key));
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        // Listeners may have changed the slot or the cursor, so the move follows the state now.
        perform(rawSlot, actionFor(rawSlot, click, key), key);
    }

    private InventoryAction actionFor(int rawSlot, ClickType click, int key) {
        if (rawSlot == OUTSIDE) {
            if (cursor == null) {
                return InventoryAction.NOTHING;
            }
            return switch (click) {
                case LEFT -> InventoryAction.DROP_ALL_CURSOR;
                case RIGHT -> InventoryAction.DROP_ONE_CURSOR;
                default -> InventoryAction.NOTHING;
            };
        }
        ItemStack current = getItem(rawSlot);
        switch (click) {
            case LEFT, RIGHT -> {
                if (current == null) {
                    if (cursor == null) {
                        return InventoryAction.NOTHING;
                    }
                    return click == ClickType.LEFT ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_ONE;
                }
                if (cursor == null) {
                    return click == ClickType.LEFT ? InventoryAction.PICKUP_ALL : InventoryAction.PICKUP_HALF;
                }
                if (!current.isSimilar(cursor)) {
                    return InventoryAction.SWAP_WITH_CURSOR;
                }
                int toPlace = Math.min(click == ClickType.LEFT ? cursor.getAmount() : 1,
                        current.getMaxStackSize() - current.getAmount());
                if (toPlace == 1) {
                    return InventoryAction.PLACE_ONE;
                }
                if (toPlace == cursor.getAmount()) {
                    return InventoryAction.PLACE_ALL;
                }
                return toPlace > 0 ? InventoryAction.PLACE_SOME : InventoryAction.NOTHING;
            }
            case SHIFT_LEFT, SHIFT_RIGHT -> {
                return current == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
            }
            case NUMBER_KEY -> {
                ItemStack hotbar = bottom.getItem(key);
                if (current != null) {
                    // A stack in the top inventory cannot trade places with a hotbar stack
                    // directly: the hotbar stack is added back elsewhere.
                    return hotbar == null || getInventory(rawSlot) == bottom
                            ? InventoryAction.HOTBAR_SWAP : InventoryAction.HOTBAR_MOVE_AND_READD;
                }
                return hotbar == null ? InventoryAction.NOTHING : InventoryAction.HOTBAR_SWAP;
            }
            case SWAP_OFFHAND -> {
                return current == null && bottom.getItem(OFFHAND) == null ? InventoryAction.NOTHING : InventoryAction.SWAP_OFFHAND;
            }
            case DROP -> {
                return current == null ? InventoryAction.NOTHING : InventoryAction.DROP_ONE_SLOT;
            }
            case CONTROL_DROP -> {
                return current == null ? InventoryAction.NOTHING : InventoryAction.DROP_ALL_SLOT;
            }
            case DOUBLE_CLICK -> {
                return cursor == null ? InventoryAction.NOTHING : InventoryAction.COLLECT_TO_CURSOR;
            }
            // Always NOTHING in this stub; on a server, a middle click by a creative-mode player
            // on a filled slot with an empty cursor gives CLONE_STACK.
            case MIDDLE -> {
                return InventoryAction.NOTHING;
            }
            default -> {
                return InventoryAction.UNKNOWN;
            }
        }
    }

    /**
     * Dropped stacks leave the inventory and the cursor; no item entity is spawned.
     */
    private void perform(int rawSlot, InventoryAction action, int key) {
        ItemStack current = rawSlot == OUTSIDE ? null : getItem(rawSlot);
        switch (action) {
            case PICKUP_ALL -> {
                cursor = current;
                setItem(rawSlot, null);
            }
            case PICKUP_HALF -> {
                int take = (current.getAmount() + 1) / 2;
                cursor = withAmount(current, take);
                setItem(rawSlot, withAmount(current, current.getAmount() - take));
            }
            case PLACE_ALL -> {
                setItem(rawSlot, current == null ? cursor : withAmount(current, current.getAmount() + cursor.getAmount()));
                cursor = null;
            }
            case PLACE_SOME -> {
                int room = current.getMaxStackSize() - current.getAmount();
                setItem(rawSlot, withAmount(current, current.getMaxStackSize()));
                cursor = withAmount(cursor, cursor.getAmount() - room);
            }
            case PLACE_ONE -> {
                setItem(rawSlot, current == null ? withAmount(cursor, 1) : withAmount(current, current.getAmount() + 1));
                cursor = withAmount(cursor, cursor.getAmount() - 1);
            }
            case SWAP_WITH_CURSOR -> {
                setItem(rawSlot, cursor);
                cursor = current;
            }
            case MOVE_TO_OTHER_INVENTORY -> moveToOtherInventory(rawSlot, current);
            case HOTBAR_SWAP -> {
                ItemStack hotbar = bottom.getItem(key);
                setItem(rawSlot, hotbar);
                bottom.setItem(key, current);
            }
            case HOTBAR_MOVE_AND_READD -> {
                ItemStack hotbar = bottom.getItem(key);
                bottom.setItem(key, current);
                setItem(rawSlot, null);
                ItemStack rest = addToStorage(hotbar);
                if (rest != null) {
                    setItem(rawSlot, rest);
                }
            }
            case SWAP_OFFHAND -> {
                ItemStack offhand = bottom.getItem(OFFHAND);
                setItem(rawSlot, offhand);
                bottom.setItem(OFFHAND, current);
            }
            case DROP_ONE_SLOT -> setItem(rawSlot, withAmount(current, current.getAmount() - 1));
            case DROP_ALL_SLOT -> setItem(rawSlot, null);
            case DROP_ONE_CURSOR -> cursor = withAmount(cursor, cursor.getAmount() - 1);
            case DROP_ALL_CURSOR -> cursor = null;
            case COLLECT_TO_CURSOR -> collectToCursor();
            default -> {
            }
        }
    }

    /**
     * A shift click: from the top into the player's slots (hotbar end first), or from the
     * player's slots into the top. Matching stacks are filled before empty slots.
     */
    private void moveToOtherInventory(int rawSlot, ItemStack current) {
        boolean fromTop = rawSlot < top.getSize();
        int first = fromTop ? countSlots() - 1 : 0;
        int last = fromTop ? top.getSize() : top.getSize() - 1;
        int step = fromTop ? -1 : 1;
        int left = current.getAmount();
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (int r = first; left > 0; r += step) {
                ItemStack there = getItem(r);
                if (pass == 0 && there != null && there.isSimilar(current)) {
                    int moved = Math.min(left, there.getMaxStackSize() - there.getAmount());
                    if (moved > 0) {
                        setItem(r, withAmount(there, there.getAmount() + moved));
                        left -= moved;
                    }
                } else if (pass == 1 && there == null) {
                    int moved = Math.min(left, current.getMaxStackSize());
                    setItem(r, withAmount(current, moved));
                    left -= moved;
                }
                if (r == last) {
                    break;
                }
            }
        }
        setItem(rawSlot, withAmount(current, left));
    }

    /**
     * Adds a stack to the player's storage slots 0-35, matching stacks first; returns what did
     * not fit, or null.
     */
    private ItemStack addToStorage(ItemStack item) {
        if (item == null) {
            return null;
        }
        int left = item.getAmount();
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (int slot = 0; slot < 36 && left > 0; slot++) {
                ItemStack there = bottom.getItem(slot);
                if (pass == 0 && there != null && there.isSimilar(item)) {
                    int moved = Math.min(left, there.getMaxStackSize() - there.getAmount());
                    if (moved > 0) {
                        bottom.setItem(slot, withAmount(there, there.getAmount() + moved));
                        left -= moved;
                    }
                } else if (pass == 1 && there == null) {
                    int moved = Math.min(left, item.getMaxStackSize());
                    bottom.setItem(slot, withAmount(item, moved));
                    left -= moved;
                }
            }
        }
        return withAmount(item, left);
    }

    /**
     * A double click: matching stacks from every slot join the cursor stack, partial stacks
     * first, up to a full stack.
     */
    private void collectToCursor() {
        int max = cursor.getMaxStackSize();
        for (int pass = 0; pass < 2; pass++) {
            for (int r = 0; r < countSlots() && cursor.getAmount() < max; r++) {
                ItemStack there = getItem(r);
                if (there != null && there.isSimilar(cursor) && (pass == 1 || there.getAmount() < there.getMaxStackSize())) {
                    int take = Math.min(there.getAmount(), max - cursor.getAmount());
                    cursor = withAmount(cursor, cursor.getAmount() + take);
                    setItem(r, withAmount(there, there.getAmount() - take));
                }
            }
        }
    }

    /**
     * A copy with the amount, or null when the amount is 0 or less.
     */
    private static ItemStack withAmount(ItemStack item, int amount) {
        if (amount <= 0) {
            return null;
        }
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }

    private static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
    }
}
