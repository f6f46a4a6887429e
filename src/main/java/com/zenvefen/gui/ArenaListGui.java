/*
 * Lists all arenas in a paged 54-slot menu, 45 arena slots per page with the bottom row holding
 * mode, add, paging and back controls. The mode decides what clicking an arena does: EDIT opens
 * ArenaEditGui for it, REMOVE asks for confirmation and then deletes it. Each control opens a new
 * ArenaListGui with the chosen mode and page instead of changing this instance.
 */
package com.zenvefen.gui;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Arena;
import com.zenvefen.util.ConfigUtil;
import com.zenvefen.util.GuiUtil;
import com.zenvefen.util.IconUtil;
import com.zenvefen.util.ItemBuilder;
import com.zenvefen.util.SoundUtil;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ArenaListGui extends AbstractGui {

    private final ZenveFenPlugin plugin;
    private final Mode mode;
    /**
     * Zero-based page index; it is not clamped, so a page past the end draws no arena icons.
     */
    private final int page;

    public ArenaListGui(ZenveFenPlugin plugin, Player player, Mode mode) {
        this(plugin, player, mode, 0);
    }

    public ArenaListGui(ZenveFenPlugin plugin, Player player, Mode mode, int page) {
        super(player, 54, plugin.getConfig().getString("ui.titles.arenas"));
        this.plugin = plugin;
        this.mode = mode;
        this.page = page;
    }

    @Override
    protected void draw(Inventory inventory) {
        fillBackground(GuiUtil.backgroundItem(plugin));

        List<Arena> arenas = plugin.getArenaManager().getAll();
        // Example: 46 arenas give ceil(46 / 45.0) = 2 pages; with none, totalPages is 0 and no
        // next-page button appears.
        int totalPages = (int) Math.ceil(arenas.size() / 45.0);
        int start = page * 45;
        // Slots 0-44 hold this page's arenas; the loop stops at the end of the list, leaving later
        // slots as background.
        for (int i = 0; i < 45; i++) {
            int index = start + i;
            if (index >= arenas.size()) break;
            Arena arena = arenas.get(index);
            ItemStack item = IconUtil.arenaIcon(arena, List.of(
                    "&7ID: &f" + arena.getId(),
                    "&7Enabled: &f" + arena.isEnabled(),
                    actionLabel()
            ));
            // Each lambda captures its own loop arena, so every slot acts on the arena drawn in
            // it.
            setItem(i, item, e -> handleClick(arena));
        }

        ItemStack add = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.add", Material.LIME_WOOL))
                .name("&aAdd Arena")
                .build();

        ItemStack edit = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.edit", Material.ANVIL))
                .name("&eEdit Mode")
                .lore(List.of(mode == Mode.EDIT ? "&aSelected" : "&7Click to select"))
                .build();

        ItemStack remove = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.remove", Material.RED_WOOL))
                .name("&cRemove Mode")
                .lore(List.of(mode == Mode.REMOVE ? "&aSelected" : "&7Click to select"))
                .build();

        // The selected mode's button gets a hidden enchantment so it glows; with two modes, the
        // else branch covers REMOVE.
        if (mode == Mode.EDIT) {
            ItemMeta meta = edit.getItemMeta();
            if (meta != null) {
                meta.addEnchant(Enchantment.UNBREAKING, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                edit.setItemMeta(meta);
            }
        } else {
            ItemMeta meta = remove.getItemMeta();
            if (meta != null) {
                meta.addEnchant(Enchantment.UNBREAKING, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                remove.setItemMeta(meta);
            }
        }

        setItem(45, edit, e -> {
            SoundUtil.play(player, plugin, "click");
            new ArenaListGui(plugin, player, Mode.EDIT, page).open();
        });
        setItem(46, remove, e -> {
            SoundUtil.play(player, plugin, "click");
            new ArenaListGui(plugin, player, Mode.REMOVE, page).open();
        });
        setItem(47, add, e -> {
            SoundUtil.play(player, plugin, "click");
            player.closeInventory();
            plugin.sendMessage(player, "&eType the arena name in chat.");
            // The new arena gets an id from generateId and a name that falls back to "arena" when
            // blank; afterwards the list opens in EDIT mode on the first page.
            plugin.getChatInputManager().prompt(player, input -> {
                String name = input.trim();
                if (name.isEmpty()) name = "arena";
                String id = plugin.getArenaManager().generateId(name);
                Arena newArena = new Arena(id);
                newArena.setDisplayName(name);
                plugin.getArenaManager().add(newArena);
                plugin.getStorageManager().saveArenas();
                new ArenaListGui(plugin, player, Mode.EDIT).open();
            });
        });

        // Previous appears only after the first page and next only while a later page exists.
        if (page > 0) {
            ItemStack prev = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.prev_page", Material.ARROW))
                    .name("&ePrevious Page")
                    .build();
            setItem(51, prev, e -> new ArenaListGui(plugin, player, mode, page - 1).open());
        }
        if (page + 1 < totalPages) {
            ItemStack next = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.next_page", Material.ARROW))
                    .name("&eNext Page")
                    .build();
            setItem(52, next, e -> new ArenaListGui(plugin, player, mode, page + 1).open());
        }

        ItemStack back = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.back", Material.BARRIER))
                .name("&cBack")
                .build();
        setItem(53, back, e -> new MainAdminGui(plugin, player).open());
    }

    private String actionLabel() {
        return switch (mode) {
            case EDIT -> "&eClick to edit";
            case REMOVE -> "&cClick to delete";
            default -> "&7";
        };
    }

    private void handleClick(Arena arena) {
        if (mode == Mode.EDIT) {
            SoundUtil.play(player, plugin, "click");
            new ArenaEditGui(plugin, player, arena).open();
            return;
        }
        if (mode == Mode.REMOVE) {
            SoundUtil.play(player, plugin, "click");
            // The first runnable runs on confirm and the second on cancel; both end by reopening
            // the list in REMOVE mode on the same page.
            new ConfirmDeleteGui(plugin, player, () -> {
                // Clearing the region needs the adapter, both corners and a world on corner 1; it
                // is scheduled at corner 1 and runs later, while removal and save below happen
                // right away.
                if (plugin.getWorldEditAdapter().isAvailable()
                        && arena.getCorner1() != null
                        && arena.getCorner2() != null
                        && arena.getCorner1().getWorld() != null) {
                    plugin.getScheduler().runAtLocation(arena.getCorner1(),
                            () -> plugin.getWorldEditAdapter().clearArena(arena));
                }
                plugin.getArenaManager().remove(arena.getId());
                plugin.getStorageManager().saveArenas();
                plugin.sendMessage(player, "&cArena removed.");
                new ArenaListGui(plugin, player, Mode.REMOVE, page).open();
            }, () -> new ArenaListGui(plugin, player, Mode.REMOVE, page).open()).open();
        }
    }

    /**
     * Chosen click behaviour for arena slots; passed along when paging so the mode survives page
     * changes.
     */
    public enum Mode {
        EDIT,
        REMOVE
    }
}
