/*
 * Lets a player rearrange one saved loadout of a gamemode inside a 54-slot chest view that mirrors
 * the player inventory. Slots 0-35 hold the kit contents, 45-48 the armor from head to boots, 49
 * the offhand, and 51-53 the save, revert and cancel buttons. Every click in the view is
 * cancelled, and items move only through the select-then-swap flow in handleSwapClick. After each
 * change, decorateEditableSlots re-marks all editable slots: empty slots show tagged glass panes
 * and the selected slot gets a hidden enchantment glow, both recorded in persistent data keys.
 * Saving strips those markers in buildKitFromInventory and stores the result through the player
 * kit manager.
 */
package com.zenvefen.gui;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Gamemode;
import com.zenvefen.model.Kit;
import com.zenvefen.util.GuiUtil;
import com.zenvefen.util.ItemBuilder;
import com.zenvefen.util.SoundUtil;
import com.zenvefen.util.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;

public class KitLayoutGui extends AbstractGui {
    private final ZenveFenPlugin plugin;
    private final Gamemode gamemode;
    private final int loadoutSlot;
    private List<PotionEffect> effects;
    private Kit defaultKit;
    /**
     * Raw slot of the item picked for a swap, or -1 when nothing is selected; handleSwapClick only
     * sets it to slots that passed isEditableSlot, and resetToDefault clears it.
     */
    private int selectedSlot = -1;
    /**
     * Byte flags in item persistent data: selectedKey marks the selected slot's item,
     * placeholderKey marks empty-slot glass panes, and addedEnchantKey records that the Unbreaking
     * glow was added here, so only that glow is removed again.
     */
    private final NamespacedKey selectedKey;
    private final NamespacedKey placeholderKey;
    private final NamespacedKey addedEnchantKey;

    public KitLayoutGui(ZenveFenPlugin plugin, Player player, Gamemode gamemode, int loadoutSlot) {
        // Fixed 54-slot view; the title falls back to "&8Edit Kit" when ui.titles.kit_layout is
        // not configured.
        super(player, 54, plugin.getConfig().getString("ui.titles.kit_layout", "&8Edit Kit"));
        this.plugin = plugin;
        this.gamemode = gamemode;
        this.loadoutSlot = loadoutSlot;
        this.selectedKey = new NamespacedKey(plugin, "kit_swap_selected");
        this.placeholderKey = new NamespacedKey(plugin, "kit_swap_placeholder");
        this.addedEnchantKey = new NamespacedKey(plugin, "kit_swap_added_enchant");
    }

    @Override
    public void open() {
        plugin.getKitEditorSessionManager().enter(player);
        super.open();
    }

    @Override
    protected void draw(Inventory inventory) {
        fillBackground(GuiUtil.backgroundItem(plugin));
        // The default kit is rebuilt on every draw, and a stored loadout for this gamemode id and
        // loadout slot takes precedence over it; with none saved, the editor starts from the
        // default.
        defaultKit = plugin.getPlayerKitManager().createDefaultLoadout(gamemode);
        Kit base = plugin.getPlayerKitManager().getLoadout(player.getUniqueId(), gamemode.getId(), loadoutSlot);
        if (base == null) {
            base = defaultKit;
        }
        // Effects are copied from the starting kit into a mutable list; no slot edits them, so
        // they pass unchanged into the saved kit.
        effects = new ArrayList<>(base.getEffects());
        applyKitToInventory(inventory, base);
        decorateEditableSlots(inventory);

        ItemStack save = new ItemBuilder(Material.LIME_DYE).name("&aSave").lore(List.of("&7Save this loadout")).build();
        ItemStack revert = new ItemBuilder(Material.CHEST).name("&eRevert to Default").lore(List.of("&7Reset to default kit")).build();
        ItemStack cancel = new ItemBuilder(Material.BARRIER).name("&cCancel").lore(List.of("&7Discard changes")).build();

        // Saving reads the current slots, overwrites the stored loadout for this slot, then
        // returns to the loadout list.
        setItem(51, save, e -> {
            Kit kit = buildKitFromInventory(inventory, effects);
            plugin.getPlayerKitManager().setLoadout(player.getUniqueId(), gamemode.getId(), loadoutSlot, kit);
            SoundUtil.play(player, plugin, "success");
            new KitEditorLoadoutGui(plugin, player, gamemode).open();
        });
        // Revert only resets the view and clears any selection; nothing is stored until Save is
        // pressed.
        setItem(52, revert, e -> {
            resetToDefault(inventory);
            SoundUtil.play(player, plugin, "click");
        });
        // Cancel leaves without calling setLoadout, so edits made in this view are dropped.
        setItem(53, cancel, e -> {
            SoundUtil.play(player, plugin, "click");
            new KitEditorLoadoutGui(plugin, player, gamemode).open();
        });
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // Events for views whose top inventory belongs to another holder are left untouched.
        if (event.getView().getTopInventory().getHolder() != this) return;
        // A null clicked inventory means the click landed outside the window; it is cancelled, and
        // if the cursor holds an item the whole layout is reset to the default kit and the cursor
        // is emptied.
        if (event.getClickedInventory() == null) {
            event.setCancelled(true);
            if (event.getCursor() != null && event.getCursor().getType() != Material.AIR) {
                resetToDefault(event.getInventory());
                event.setCursor(null);
            }
            return;
        }

        InventoryAction action = event.getAction();
        // Number-key and offhand swap actions are cancelled outright, like every other path below,
        // so items only move through handleSwapClick.
        if (isAction(action, "SWAP_OFFHAND")
                || isAction(action, "HOTBAR_SWAP")
                || isAction(action, "HOTBAR_MOVE_AND_READD")) {
            event.setCancelled(true);
            return;
        }

        int raw = event.getRawSlot();
        // Raw slots at or above size belong to the player's own inventory in the bottom half of
        // the view, which stays locked while editing.
        if (raw >= size) {
            event.setCancelled(true);
            return;
        }
        if (isAction(action, "DROP_ONE_SLOT")
                || isAction(action, "DROP_ALL_SLOT")
                || isAction(action, "DROP_ONE_CURSOR")
                || isAction(action, "DROP_ALL_CURSOR")) {
            event.setCancelled(true);
            return;
        }
        if (event.isShiftClick()) {
            event.setCancelled(true);
            return;
        }
        // Clicks on kit slots never move items directly; the click is cancelled and handed to the
        // swap logic, which returns true only when two slots actually traded items.
        if (isEditableSlot(raw)) {
            event.setCancelled(true);
            if (!handleSwapClick(event.getInventory(), raw)) {
                return;
            }
            decorateEditableSlots(event.getInventory());
            return;
        }
        // Other top slots are cancelled and run the handler stored in actions for that raw slot;
        // slots without one do nothing.
        event.setCancelled(true);
        Consumer<InventoryClickEvent> slotAction = actions.get(raw);
        if (slotAction != null) {
            slotAction.accept(event);
        }
    }

    @Override
    public void onDrag(InventoryDragEvent event) {
        if (event.getView().getTopInventory().getHolder() != this) return;
        // The drag is allowed only if every target slot is an editable top slot and, for armor
        // slots, the dragged item fits that slot; the first failing slot cancels the whole drag.
        ItemStack cursor = event.getOldCursor();
        for (int raw : event.getRawSlots()) {
            if (raw >= size) {
                event.setCancelled(true);
                return;
            }
            if (!isEditableSlot(raw)) {
                event.setCancelled(true);
                return;
            }
            if (isArmorSlot(raw) && cursor != null && cursor.getType() != Material.AIR
                    && !isValidArmorItem(raw, cursor)) {
                event.setCancelled(true);
                return;
            }
        }
    }

    /**
     * Editable slots are 0-35 for contents and 45-49 for armor and offhand; slots 36-44 and 50-53
     * fall outside both ranges.
     */
    private boolean isEditableSlot(int slot) {
        if (slot >= 0 && slot <= 35) return true;
        if (slot >= 45 && slot <= 49) return true;
        return false;
    }

    /**
     * Slots 45-48 are the head, chest, legs and feet slots, in the order applyKitToInventory
     * writes them.
     */
    private boolean isArmorSlot(int slot) {
        if (slot >= 45 && slot <= 48) return true;
        return false;
    }

    /**
     * Matches by material name suffix or exact name: DIAMOND_CHESTPLATE passes for slot 46 but
     * fails for slot 45, and any other slot, such as offhand 49, accepts anything.
     */
    private boolean isValidArmorItem(int slot, ItemStack item) {
        String type = item.getType().name();
        return switch (slot) {
            case 45 -> type.endsWith("_HELMET") || type.equals("CARVED_PUMPKIN") || type.equals("PLAYER_HEAD") || type.equals("PLAYER_WALL_HEAD") || type.equals("TURTLE_HELMET");
            case 46 -> type.endsWith("_CHESTPLATE") || type.equals("ELYTRA");
            case 47 -> type.endsWith("_LEGGINGS");
            case 48 -> type.endsWith("_BOOTS");
            default -> true;
        };
    }

    /**
     * Compares by enum constant name rather than by constant, so a name absent from the running
     * server's InventoryAction never matches.
     */
    private boolean isAction(InventoryAction action, String name) {
        return action != null && action.name().equals(name);
    }

    private void applyKitToInventory(Inventory inventory, Kit kit) {
        // Expects at least 36 contents and 4 armor entries, armor in boots-first order. armor[3-i]
        // lands in slot 45+i, so index 3 (the helmet) is the head slot.
        ItemStack[] contents = kit.getContents();
        for (int i = 0; i < 36; i++) {
            inventory.setItem(i, contents[i]);
        }
        ItemStack[] armor = kit.getArmor();
        for (int i = 0; i < 4; i++) {
            inventory.setItem(45 + i, armor[3 - i]);
        }
        inventory.setItem(49, kit.getOffhand());
    }

    private void resetToDefault(Inventory inventory) {
        // Reverting builds a fresh default kit and also replaces the effects list, so a later save
        // stores the default effects instead of those from the stored loadout.
        defaultKit = plugin.getPlayerKitManager().createDefaultLoadout(gamemode);
        effects = new ArrayList<>(defaultKit.getEffects());
        applyKitToInventory(inventory, defaultKit);
        // Selection is cleared before redecorating so no slot keeps the glow after the reset.
        selectedSlot = -1;
        decorateEditableSlots(inventory);
    }

    private boolean handleSwapClick(Inventory inventory, int rawSlot) {
        // A click with nothing selected only picks the slot; no items move, and false tells
        // onClick there is nothing more to do.
        if (selectedSlot == -1) {
            selectedSlot = rawSlot;
            decorateEditableSlots(inventory);
            playSwapSelectSound();
            return false;
        }
        // Clicking the selected slot again deselects it.
        if (selectedSlot == rawSlot) {
            selectedSlot = -1;
            decorateEditableSlots(inventory);
            playSwapSelectSound();
            return false;
        }

        // Both sides are normalized, so a placeholder pane counts as null and swap lore and glow
        // are stripped before the items are rewritten.
        ItemStack first = normalizeSwapItem(inventory.getItem(selectedSlot));
        ItemStack second = normalizeSwapItem(inventory.getItem(rawSlot));

        // Each item is checked against the armor slot it would land in, and null always passes, so
        // an armor slot may be emptied. Example: slot 3 is selected holding IRON_HELMET and slot
        // 46 is clicked; isValidArmorItem(46, helmet) is false, the error sound plays and slot 3
        // stays selected.
        if (isArmorSlot(rawSlot) && first != null && !isValidArmorItem(rawSlot, first)) {
            SoundUtil.play(player, plugin, "error");
            return false;
        }
        if (isArmorSlot(selectedSlot) && second != null && !isValidArmorItem(selectedSlot, second)) {
            SoundUtil.play(player, plugin, "error");
            return false;
        }

        // While selectedSlot still holds the old slot, the item written there is drawn with the
        // glow; clearing selectedSlot and redecorating right after removes it.
        setEditableItem(inventory, selectedSlot, second);
        setEditableItem(inventory, rawSlot, first);
        selectedSlot = -1;
        decorateEditableSlots(inventory);
        playSwapSuccessSound();
        return true;
    }

    /**
     * Each pass strips every editable item back to its plain form and redraws it, so markers never
     * pile up and only the slot equal to selectedSlot ends up glowing.
     */
    private void decorateEditableSlots(Inventory inventory) {
        for (int slot = 0; slot < size; slot++) {
            if (!isEditableSlot(slot)) continue;
            ItemStack item = inventory.getItem(slot);
            setEditableItem(inventory, slot, normalizeSwapItem(item));
        }
    }

    /**
     * Null or air becomes a placeholder pane, so an empty slot still shows something clickable;
     * real items get the swap lore.
     */
    private void setEditableItem(Inventory inventory, int slot, ItemStack item) {
        boolean selected = slot == selectedSlot;
        ItemStack display;
        if (item == null || item.getType() == Material.AIR) {
            display = buildPlaceholder(selected);
        } else {
            display = applySwapLore(item, selected);
        }
        inventory.setItem(slot, display);
    }

    /**
     * The pane carries placeholderKey so normalizeSwapItem and isPlaceholder turn it back into an
     * empty slot; when selected it gets Unbreaking with enchants hidden, used here only as a glow.
     */
    private ItemStack buildPlaceholder(boolean selected) {
        ItemStack pane = new ItemBuilder(Material.LIGHT_GRAY_STAINED_GLASS_PANE)
                .name("&7")
                .lore(List.of("&6Click to swap!"))
                .build();
        var meta = pane.getItemMeta();
        if (meta != null) {
            meta.getPersistentDataContainer().set(placeholderKey, PersistentDataType.BYTE, (byte) 1);
            if (selected) {
                meta.getPersistentDataContainer().set(selectedKey, PersistentDataType.BYTE, (byte) 1);
                meta.addEnchant(Enchantment.UNBREAKING, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                meta.getPersistentDataContainer().set(addedEnchantKey, PersistentDataType.BYTE, (byte) 1);
            } else {
                meta.getPersistentDataContainer().remove(selectedKey);
                meta.removeEnchant(Enchantment.UNBREAKING);
                meta.getPersistentDataContainer().remove(addedEnchantKey);
            }
            pane.setItemMeta(meta);
        }
        return pane;
    }

    private ItemStack applySwapLore(ItemStack original, boolean selected) {
        // Works on a clone, so the stack passed in is not changed; the swap hint is appended at
        // most once, compared as coloured text.
        ItemStack item = original.clone();
        var meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }
        List<String> lore = meta.getLore();
        if (lore == null) {
            lore = new ArrayList<>();
        }
        String line = Text.color("&6Click to swap!");
        if (!lore.contains(line)) {
            lore.add(line);
        }
        meta.setLore(lore);
        // A selected item that already has enchantments gets no extra Unbreaking and no
        // addedEnchantKey, so its own enchantments stay untouched on deselect; a plain item gets
        // the hidden glow plus the key.
        if (selected) {
            meta.getPersistentDataContainer().set(selectedKey, PersistentDataType.BYTE, (byte) 1);
            if (meta.getEnchants().isEmpty()) {
                meta.addEnchant(Enchantment.UNBREAKING, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                meta.getPersistentDataContainer().set(addedEnchantKey, PersistentDataType.BYTE, (byte) 1);
            }
        } else {
            meta.getPersistentDataContainer().remove(selectedKey);
            // Unbreaking is removed only when this class added it, so an item whose own
            // enchantments include Unbreaking keeps it.
            if (meta.getPersistentDataContainer().has(addedEnchantKey, PersistentDataType.BYTE)) {
                meta.removeEnchant(Enchantment.UNBREAKING);
                meta.getPersistentDataContainer().remove(addedEnchantKey);
            }
        }
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Returns null for air and for placeholder panes, otherwise a stripped clone, so swaps and
     * redraws only carry real items.
     */
    private ItemStack normalizeSwapItem(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.getPersistentDataContainer().has(placeholderKey, PersistentDataType.BYTE)) {
            return null;
        }
        return stripSwapMeta(item);
    }

    private ItemStack stripSwapMeta(ItemStack item) {
        ItemStack clone = item.clone();
        var meta = clone.getItemMeta();
        if (meta == null) {
            return clone;
        }
        // Only lore lines equal to the coloured hint are removed; an item whose lore held just the
        // hint ends with no lore at all rather than an empty list.
        List<String> lore = meta.getLore();
        if (lore != null) {
            String line = Text.color("&6Click to swap!");
            lore.removeIf(line::equals);
            meta.setLore(lore.isEmpty() ? null : lore);
        }
        if (meta.getPersistentDataContainer().has(selectedKey, PersistentDataType.BYTE)) {
            meta.getPersistentDataContainer().remove(selectedKey);
        }
        // Mirrors applySwapLore: the glow enchantment is removed only together with its
        // addedEnchantKey tag.
        if (meta.getPersistentDataContainer().has(addedEnchantKey, PersistentDataType.BYTE)) {
            meta.removeEnchant(Enchantment.UNBREAKING);
            meta.getPersistentDataContainer().remove(addedEnchantKey);
        }
        meta.getPersistentDataContainer().remove(placeholderKey);
        clone.setItemMeta(meta);
        return clone;
    }

    private void playSwapSelectSound() {
        // Sound names come from config and are looked up as Sound constants; the defaults apply
        // when the key is unset.
        String soundName = plugin.getConfig().getString("kitEditor.swapSelectSound", "ENTITY_ITEM_BREAK");
        playSwapSound(soundName, 1.0f, 1.0f);
    }

    private void playSwapSuccessSound() {
        String soundName = plugin.getConfig().getString("kitEditor.swapSuccessSound", "ITEM_BOOK_PAGE_TURN");
        playSwapSound(soundName, 1.0f, 1.0f);
    }

    /**
     * An unknown name makes Sound.valueOf throw IllegalArgumentException, which is caught so the
     * click plays no sound.
     */
    private void playSwapSound(String soundName, float volume, float pitch) {
        Sound sound;
        try {
            sound = Sound.valueOf(soundName);
        } catch (IllegalArgumentException e) {
            return;
        }
        player.playSound(player.getLocation(), sound, volume, pitch);
    }

    /**
     * Reverses applyKitToInventory: placeholders and air become null, real items are stripped of
     * swap markers, and slot 45+i goes back to armor[3-i], so head slot 45 fills armor[3].
     */
    private Kit buildKitFromInventory(Inventory inventory, List<PotionEffect> effects) {
        ItemStack[] contents = new ItemStack[36];
        for (int i = 0; i < 36; i++) {
            ItemStack item = inventory.getItem(i);
            contents[i] = (item == null || item.getType() == Material.AIR || isPlaceholder(item))
                    ? null
                    : stripSwapMeta(item);
        }
        ItemStack[] armor = new ItemStack[4];
        for (int i = 0; i < 4; i++) {
            ItemStack item = inventory.getItem(45 + i);
            armor[3 - i] = (item == null || item.getType() == Material.AIR || isPlaceholder(item))
                    ? null
                    : stripSwapMeta(item);
        }
        ItemStack offhand = inventory.getItem(49);
        offhand = (offhand == null || offhand.getType() == Material.AIR || isPlaceholder(offhand))
                ? null
                : stripSwapMeta(offhand);
        // The Kit receives a fresh copy of the effects list rather than the list this view holds.
        return new Kit(contents, armor, offhand, new ArrayList<>(effects));
    }

    /**
     * Null and meta-less items are not placeholders; only the placeholderKey byte flag counts.
     */
    private boolean isPlaceholder(ItemStack item) {
        if (item == null) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        return meta.getPersistentDataContainer().has(placeholderKey, PersistentDataType.BYTE);
    }
}
