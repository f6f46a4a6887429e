package com.zenvefen.util;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.BuiltInClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardReader;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardWriter;
import com.sk89q.worldedit.function.operation.ForwardExtentCopy;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.session.ClipboardHolder;
import com.sk89q.worldedit.world.block.BlockTypes;
import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Arena;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.PluginManager;

/**
 * Saves, pastes and clears the arena cuboid between corner 1 and corner 2, both included, through
 * WorldEdit or FastAsyncWorldEdit. Every WorldEdit call sits in the nested Snapshots class, which
 * the JVM loads only on the first save, restore or clear; callers make those only after
 * isAvailable, so the plugin still enables without WorldEdit.
 */
public class WorldEditAdapter {
    private final ZenveFenPlugin plugin;

    /**
     * The scheduler is not kept: every caller already runs these calls at the arena's location.
     */
    public WorldEditAdapter(ZenveFenPlugin plugin, SchedulerAdapter scheduler) {
        this.plugin = plugin;
    }

    /**
     * Asked on each call, so it follows WorldEdit being enabled or disabled later.
     */
    public boolean isAvailable() {
        PluginManager pluginManager = Bukkit.getPluginManager();
        return pluginManager.isPluginEnabled("WorldEdit") || pluginManager.isPluginEnabled("FastAsyncWorldEdit");
    }

    /**
     * The file lies in the data folder's snapshots directory and may not exist yet. It is named by
     * the arena's snapshot path, or by its id when the path is unset (fromMap reads a missing path
     * as empty).
     */
    public File getSnapshotFile(Arena a) {
        String path = a.getSnapshotPath();
        String name = path == null || path.isEmpty() ? a.getId() + ".schem" : path;
        return new File(new File(plugin.getDataFolder(), "snapshots"), name);
    }

    /**
     * Overwrites any earlier snapshot, and records the file name as the arena's snapshot path. The
     * arenas are not saved here.
     */
    public boolean saveSnapshot(Arena a) {
        File file = getSnapshotFile(a);
        try {
            file.getParentFile().mkdirs();
            Snapshots.save(a, file);
            a.setSnapshotPath(file.getName());
            return true;
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to save snapshot for arena " + a.getId() + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Pastes the snapshot with its lowest corner on the arena's current lowest corner, not where
     * it was copied from, so a copied arena gets its blocks at its own place.
     */
    public boolean restoreSnapshot(Arena a) {
        try {
            Snapshots.restore(a, getSnapshotFile(a));
            return true;
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to restore snapshot for arena " + a.getId() + ": " + e.getMessage());
            return false;
        }
    }

    public boolean clearArena(Arena a) {
        try {
            Snapshots.clear(a);
            return true;
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to clear arena " + a.getId() + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Holds every WorldEdit type, so none is linked before a caller has checked isAvailable. The
     * cuboid lies in corner 1's world.
     */
    private static final class Snapshots {
        private Snapshots() {
        }

        static void save(Arena a, File file) throws IOException, WorldEditException {
            CuboidRegion region = region(a);
            BlockArrayClipboard clipboard = new BlockArrayClipboard(region);
            clipboard.setOrigin(region.getMinimumPoint());
            try (EditSession session = session(a)) {
                Operations.complete(new ForwardExtentCopy(session, region, clipboard, region.getMinimumPoint()));
            }
            try (ClipboardWriter writer = BuiltInClipboardFormat.SPONGE_SCHEMATIC.getWriter(new FileOutputStream(file))) {
                writer.write(clipboard);
            }
        }

        static void restore(Arena a, File file) throws IOException, WorldEditException {
            ClipboardFormat format = ClipboardFormats.findByFile(file);
            if (format == null) {
                throw new IOException("No readable snapshot at " + file.getPath());
            }
            Clipboard clipboard;
            try (ClipboardReader reader = format.getReader(new FileInputStream(file))) {
                clipboard = reader.read();
            }
            try (EditSession session = session(a)) {
                Operation paste = new ClipboardHolder(clipboard).createPaste(session)
                        .to(region(a).getMinimumPoint())
                        .ignoreAirBlocks(false)
                        .build();
                Operations.complete(paste);
            }
        }

        static void clear(Arena a) throws WorldEditException {
            try (EditSession session = session(a)) {
                session.setBlocks(region(a), BlockTypes.AIR.getDefaultState());
            }
        }

        private static EditSession session(Arena a) {
            return WorldEdit.getInstance().newEditSession(BukkitAdapter.adapt(a.getCorner1().getWorld()));
        }

        private static CuboidRegion region(Arena a) {
            return new CuboidRegion(point(a.getCorner1()), point(a.getCorner2()));
        }

        private static BlockVector3 point(Location location) {
            return BlockVector3.at(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        }
    }
}
