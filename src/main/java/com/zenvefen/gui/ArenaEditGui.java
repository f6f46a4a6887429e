/*
 * Builds a 54-slot inventory menu for editing one arena: draw paints config-driven icons whose
 * lore shows which points are set, and binds each slot to a click handler. Most handlers change
 * the shared Arena, save all arenas through the storage manager, then open a fresh ArenaEditGui so
 * the lore shows the new state. Setting either corner also tries a WorldEdit snapshot on the
 * scheduler, and renaming and copying close the inventory and take their text from a chat prompt.
 * copyArena clones the arena around the player's position by shifting each stored point by the
 * offset from the old center, copying and pasting the snapshot file when one exists.
 */
package com.zenvefen.gui;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Arena;
import com.zenvefen.util.ConfigUtil;
import com.zenvefen.util.GuiUtil;
import com.zenvefen.util.ItemBuilder;
import com.zenvefen.util.SoundUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ArenaEditGui extends AbstractGui {

    private final ZenveFenPlugin plugin;
    /**
     * The arena being edited; handlers change this instance directly and pass it to each reopened
     * menu, so edits build up on the same object.
     */
    private final Arena arena;

    public ArenaEditGui(ZenveFenPlugin plugin, Player player, Arena arena) {
        // 54 slots is six rows; the handlers below use slots 10-16, 21-34 and 49, the
        // bottom-middle slot, for Back.
        super(player, 54, plugin.getConfig().getString("ui.titles.arena_edit"));
        this.plugin = plugin;
        this.arena = arena;
    }

    @Override
    protected void draw(Inventory inventory) {
        fillBackground(GuiUtil.backgroundItem(plugin));

        ItemStack nameItem = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.edit_name", Material.NAME_TAG))
                .name("&aEdit Name")
                .lore(statusLore(List.of("&7Current: &f" + arena.getDisplayName(), "&eClick to edit"), true, null))
                .build();

        ItemStack iconItem = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.set_icon", Material.ITEM_FRAME))
                .name("&aSet Icon From Hand")
                .lore(List.of("&7Hold item in hand"))
                .build();

        ItemStack toggleItem = new ItemBuilder(arena.isEnabled()
                ? ConfigUtil.material(plugin, "ui.icons.toggle_enabled", Material.LIME_DYE)
                : ConfigUtil.material(plugin, "ui.icons.toggle_disabled", Material.GRAY_DYE))
                .name(arena.isEnabled() ? "&aEnabled" : "&cDisabled")
                .lore(statusLore(List.of("&eClick to toggle"), arena.isEnabled(), null))
                .build();

        ItemStack c1Item = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.set_corner1", Material.GOLD_BLOCK))
                .name("&aSet Corner 1")
                .lore(statusLore(List.of("&7Use your current location"), arena.getCorner1() != null, arena.getCorner1()))
                .build();

        ItemStack c2Item = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.set_corner2", Material.GOLD_BLOCK))
                .name("&aSet Corner 2")
                .lore(statusLore(List.of("&7Use your current location"), arena.getCorner2() != null, arena.getCorner2()))
                .build();

        ItemStack s1Item = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.set_spawn1", Material.RED_BED))
                .name("&aSet Spawn 1")
                .lore(statusLore(List.of("&7Use your current location"), arena.getSpawn1() != null, arena.getSpawn1()))
                .build();

        ItemStack s2Item = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.set_spawn2", Material.BLUE_BED))
                .name("&aSet Spawn 2")
                .lore(statusLore(List.of("&7Use your current location"), arena.getSpawn2() != null, arena.getSpawn2()))
                .build();

        ItemStack specItem = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.set_spec_spawn", Material.ENDER_EYE))
                .name("&aSet Spectator Spawn")
                .lore(statusLore(List.of("&7Use your current location"), arena.getSpectatorSpawn() != null, arena.getSpectatorSpawn()))
                .build();

        ItemStack centerItem = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.set_center", Material.BEACON))
                .name("&aSet Center Spawn")
                .lore(statusLore(List.of("&7Used for party FFA", "&eLeft click: set here", "&eRight click: teleport"), arena.getCenterSpawn() != null, arena.getCenterSpawn()))
                .build();

        ItemStack copyItem = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.copy_arena", Material.PAPER))
                .name("&aCopy Arena")
                .lore(List.of("&7Clone this arena at your location"))
                .build();

        // True only when the adapter is available and the arena's snapshot file already exists; it
        // sets the status line and whether the file name is added as an extra lore line.
        boolean snapshotReady = plugin.getWorldEditAdapter().isAvailable()
                && plugin.getWorldEditAdapter().getSnapshotFile(arena).exists();
        ItemStack snapshotItem = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.save_snapshot", Material.STRUCTURE_BLOCK))
            .name("&aResave Snapshot")
                .lore(statusLore(List.of("&7Uses Corner 1 and Corner 2"), snapshotReady, null,
                    snapshotReady ? "&7&o" + plugin.getWorldEditAdapter().getSnapshotFile(arena).getName() : null))
                .build();

        ItemStack back = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.back", Material.BARRIER))
                .name("&cBack")
                .build();

        setItem(10, nameItem, e -> {
            SoundUtil.play(player, plugin, "click");
            // The inventory is closed so the player can type in chat; the prompt callback reopens
            // the editor once input arrives.
            player.closeInventory();
            plugin.sendMessage(player, "&eType a new display name in chat.");
            plugin.getChatInputManager().prompt(player, input -> {
                // The typed text is stored as given, without the trimming or empty-name fallback
                // used when copying.
                arena.setDisplayName(input);
                plugin.getStorageManager().saveArenas();
                new ArenaEditGui(plugin, player, arena).open();
            });
        });

        setItem(11, iconItem, e -> {
            ItemStack hand = player.getInventory().getItemInMainHand();
            // An empty main hand counts as null or AIR; nothing is stored or saved in that case.
            if (hand == null || hand.getType() == Material.AIR) {
                SoundUtil.play(player, plugin, "error");
                plugin.sendMessage(player, "&cHold a valid item in your main hand.");
                return;
            }
            arena.setIconItem(hand);
            plugin.getStorageManager().saveArenas();
            SoundUtil.play(player, plugin, "success");
            new ArenaEditGui(plugin, player, arena).open();
        });

        setItem(28, toggleItem, e -> {
            // Enabling requires the arena manager to report the arena fully configured, while
            // disabling is always allowed; both successful paths reach the save and reopen below.
            if (!arena.isEnabled()) {
                if (!plugin.getArenaManager().isFullyConfigured(arena)) {
                    SoundUtil.play(player, plugin, "error");
                    plugin.sendMessage(player, "&cArena must be fully configured before enabling.");
                    return;
                }
                arena.setEnabled(true);
            } else {
                arena.setEnabled(false);
            }
            plugin.getStorageManager().saveArenas();
            SoundUtil.play(player, plugin, "success");
            new ArenaEditGui(plugin, player, arena).open();
        });

        setItem(12, c1Item, e -> {
            arena.setCorner1(player.getLocation());
            plugin.getStorageManager().saveArenas();
            SoundUtil.play(player, plugin, "success");
            // Runs after the corner is saved, so the snapshot uses the new corner; if the other
            // corner is still unset, the attempt returns without a message.
            attemptAutoSnapshot(player);
            new ArenaEditGui(plugin, player, arena).open();
        });

        setItem(14, c2Item, e -> {
            arena.setCorner2(player.getLocation());
            plugin.getStorageManager().saveArenas();
            SoundUtil.play(player, plugin, "success");
            attemptAutoSnapshot(player);
            new ArenaEditGui(plugin, player, arena).open();
        });

        setItem(21, s1Item, e -> {
            arena.setSpawn1(player.getLocation());
            plugin.getStorageManager().saveArenas();
            SoundUtil.play(player, plugin, "success");
            new ArenaEditGui(plugin, player, arena).open();
        });

        setItem(23, s2Item, e -> {
            arena.setSpawn2(player.getLocation());
            plugin.getStorageManager().saveArenas();
            SoundUtil.play(player, plugin, "success");
            new ArenaEditGui(plugin, player, arena).open();
        });

        setItem(30, specItem, e -> {
            arena.setSpectatorSpawn(player.getLocation());
            plugin.getStorageManager().saveArenas();
            SoundUtil.play(player, plugin, "success");
            new ArenaEditGui(plugin, player, arena).open();
        });

        setItem(32, centerItem, e -> {
            // Right-click only teleports and neither saves nor reopens the menu; any other click
            // type falls through and sets the center here.
            if (e.isRightClick()) {
                if (arena.getCenterSpawn() == null) {
                    SoundUtil.play(player, plugin, "error");
                    plugin.sendMessage(player, "&cCenter spawn not set.");
                    return;
                }
                SoundUtil.play(player, plugin, "click");
                player.teleport(arena.getCenterSpawn());
                return;
            }

            arena.setCenterSpawn(player.getLocation());
            plugin.getStorageManager().saveArenas();
            SoundUtil.play(player, plugin, "success");
            new ArenaEditGui(plugin, player, arena).open();
        });

        setItem(16, copyItem, e -> {
            player.closeInventory();
            plugin.sendMessage(player, "&eType the new arena name in chat.");
            // The chat callback passes the raw typed text to copyArena, which does the trimming
            // and validation.
            plugin.getChatInputManager().prompt(player, input -> copyArena(player, input));
        });

        setItem(34, snapshotItem, e -> {
            if (!plugin.getWorldEditAdapter().isAvailable()) {
                SoundUtil.play(player, plugin, "error");
                plugin.sendMessage(player, "&cWorldEdit/FAWE not available.");
                return;
            }
            if (arena.getCorner1() == null || arena.getCorner2() == null) {
                SoundUtil.play(player, plugin, "error");
                plugin.sendMessage(player, "&cSet both corners first.");
                return;
            }
            // Saving is handed to the scheduler at the player's location, so the result sound and
            // message are sent later from inside that task, not before this handler returns.
            plugin.getScheduler().runAtLocation(player.getLocation(), () -> {
                boolean success = plugin.getWorldEditAdapter().saveSnapshot(arena);
                if (success) {
                    SoundUtil.play(player, plugin, "success");
                    plugin.sendMessage(player, "&aSnapshot saved.");
                } else {
                    SoundUtil.play(player, plugin, "error");
                    plugin.sendMessage(player, "&cFailed to save snapshot.");
                }
            });
        });

        // Back always returns to the list in EDIT mode on the first page.
        setItem(49, back, e -> new ArenaListGui(plugin, player, ArenaListGui.Mode.EDIT).open());
    }

    /**
     * A trimmed blank name becomes "arena"; a name equal to any existing id or display name,
     * ignoring case, stops the copy before anything is created or saved.
     */
    private void copyArena(Player player, String input) {
        String name = input.trim();
        if (name.isEmpty()) name = "arena";
        if (isDuplicateArenaName(name)) {
            plugin.sendMessage(player, "&cFailed to copy arena: duplicate name.");
            return;
        }

        String id = plugin.getArenaManager().generateId(name);
        Arena copy = new Arena(id);
        copy.setDisplayName(name);
        // Only the display name and enabled flag are taken over directly; locations are rebuilt
        // below and the icon is not set on the copy.
        copy.setEnabled(arena.isEnabled());

        // Offset every point so the copy is centered on the player's position
        Location oldCenter = resolveArenaCenter(arena);
        Location newCenter = player.getLocation();
        double dx = 0;
        double dy = 0;
        double dz = 0;
        World targetWorld = newCenter.getWorld();
        // The offset stays zero when the source has no usable center or the player's world is
        // unknown. Example: old center (100, 64, 100) and player at (300, 70, -50) give dx=200,
        // dy=6, dz=-150, so a corner at (90, 60, 95) becomes (290, 66, -55).
        if (oldCenter != null && targetWorld != null) {
            dx = newCenter.getX() - oldCenter.getX();
            dy = newCenter.getY() - oldCenter.getY();
            dz = newCenter.getZ() - oldCenter.getZ();
        }

        // shift returns null for unset points, so unset points stay unset; every set point is
        // placed in the player's world whatever world it came from.
        copy.setCorner1(shift(arena.getCorner1(), dx, dy, dz, targetWorld));
        copy.setCorner2(shift(arena.getCorner2(), dx, dy, dz, targetWorld));
        copy.setSpawn1(shift(arena.getSpawn1(), dx, dy, dz, targetWorld));
        copy.setSpawn2(shift(arena.getSpawn2(), dx, dy, dz, targetWorld));
        copy.setSpectatorSpawn(shift(arena.getSpectatorSpawn(), dx, dy, dz, targetWorld));
        copy.setCenterSpawn(shift(arena.getCenterSpawn(), dx, dy, dz, targetWorld));
        // The world name is recorded only when the player's world is known, matching when shift
        // produced non-null points.
        if (targetWorld != null) {
            copy.setWorldName(targetWorld.getName());
        }

        // The snapshot is copied only when the adapter is available and the source file exists;
        // the destination is the file the adapter gives for the copy, and REPLACE_EXISTING
        // overwrites any file already there.
        if (plugin.getWorldEditAdapter().isAvailable()) {
            File src = plugin.getWorldEditAdapter().getSnapshotFile(arena);
            File dst = plugin.getWorldEditAdapter().getSnapshotFile(copy);
            if (src.exists()) {
                try {
                    Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    // Set only after Files.copy succeeds, so a copy that throws leaves the new
                    // arena with no snapshot path.
                    copy.setSnapshotPath(dst.getName());
                    if (copy.getCorner1() != null) {
                        // The paste runs later on the scheduler at the copy's first corner; a
                        // failed restore is only logged and does not undo the new arena.
                        plugin.getScheduler().runAtLocation(copy.getCorner1(), () -> {
                            boolean restored = plugin.getWorldEditAdapter().restoreSnapshot(copy);
                            if (!restored) {
                                plugin.getLogger().warning("Failed to paste copied arena " + copy.getId());
                            }
                        });
                    }
                } catch (Exception e) {
                    plugin.getLogger().warning("Failed to copy snapshot for arena " + arena.getId() + ": " + e.getMessage());
                }
            }
        }

        // The copy is registered and saved whether or not the snapshot step worked, and the editor
        // then opens on the copy rather than the source.
        plugin.getArenaManager().add(copy);
        plugin.getStorageManager().saveArenas();
        new ArenaEditGui(plugin, player, copy).open();
    }

    /**
     * Linear scan over all arenas comparing both id and display name case-insensitively, so
     * "Lobby" matches an arena whose id is "lobby".
     */
    private boolean isDuplicateArenaName(String name) {
        for (Arena existing : plugin.getArenaManager().getAll()) {
            if (existing.getId().equalsIgnoreCase(name) || existing.getDisplayName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries, in order, center spawn, midpoint of both corners (only when corner 1 has a world),
     * spawn 1, spectator spawn, then null. Example: corners (0, 60, 0) and (20, 80, 10) give (10,
     * 70, 5) with corner 1's yaw and pitch.
     */
    private Location resolveArenaCenter(Arena arena) {
        if (arena.getCenterSpawn() != null) return arena.getCenterSpawn();
        Location c1 = arena.getCorner1();
        Location c2 = arena.getCorner2();
        if (c1 != null && c2 != null && c1.getWorld() != null) {
            double x = (c1.getX() + c2.getX()) / 2.0;
            double y = (c1.getY() + c2.getY()) / 2.0;
            double z = (c1.getZ() + c2.getZ()) / 2.0;
            return new Location(c1.getWorld(), x, y, z, c1.getYaw(), c1.getPitch());
        }
        if (arena.getSpawn1() != null) return arena.getSpawn1();
        if (arena.getSpectatorSpawn() != null) return arena.getSpectatorSpawn();
        return null;
    }

    /**
     * Returns a new Location translated by the offsets in the given world, keeping yaw and pitch;
     * null when either the point or the world is null.
     */
    private Location shift(Location original, double dx, double dy, double dz, World world) {
        if (original == null || world == null) return null;
        return new Location(world,
                original.getX() + dx,
                original.getY() + dy,
                original.getZ() + dz,
                original.getYaw(),
                original.getPitch());
    }

    /**
     * Quiet variant of the snapshot button: no sounds, and it returns without any message when the
     * adapter is unavailable or a corner is missing.
     */
    private void attemptAutoSnapshot(Player player) {
        if (!plugin.getWorldEditAdapter().isAvailable()) return;
        if (arena.getCorner1() == null || arena.getCorner2() == null) return;
        plugin.getScheduler().runAtLocation(player.getLocation(), () -> {
            boolean success = plugin.getWorldEditAdapter().saveSnapshot(arena);
            if (success) {
                plugin.sendMessage(player, "&aSnapshot saved.");
            } else {
                plugin.sendMessage(player, "&cFailed to save snapshot.");
            }
        });
    }

    /**
     * Same lore as the four-argument form with no extra line.
     */
    private List<String> statusLore(List<String> base, boolean enabled, Location loc) {
        return statusLore(base, enabled, loc, null);
    }

    /**
     * Copies base into a new mutable list, then appends the status line, a coordinate line only
     * when enabled with a located world, and the extra line last. Block coordinates floor, so
     * (12.7, 64.0, -3.2) in "world" reads "world 12 64 -4".
     */
    private List<String> statusLore(List<String> base, boolean enabled, Location loc, String extraLine) {
        List<String> lore = new ArrayList<>(base);
        lore.add(enabled ? "&aStatus: ENABLED" : "&cStatus: DISABLED");
        if (enabled && loc != null && loc.getWorld() != null) {
            lore.add("&7&o" + loc.getWorld().getName() + " " + loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ());
        }
        if (extraLine != null) {
            lore.add(extraLine);
        }
        return lore;
    }
}
