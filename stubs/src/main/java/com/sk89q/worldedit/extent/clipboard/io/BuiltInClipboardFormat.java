// Stand-in of the WorldEdit API for the ZenveFen build and tests: only the members the plug-in calls.
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The stand-in's own plain text format, not the Sponge bytes: a header line; a line with the
 * minimum point, the maximum point and the origin; then runs of "count blockId" in x, then z,
 * then y order.
 */
public enum BuiltInClipboardFormat implements ClipboardFormat {
    SPONGE_SCHEMATIC;

    private static final String HEADER = "stand-in schematic 1";

    @Override
    public boolean isFormat(File file) {
        try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            // Only the header line is checked, so this stub recognises only files it wrote itself.
            // The real Sponge schematic is a gzip-compressed NBT file, for which findByFile would
            // give null here.
            return HEADER.equals(in.readLine());
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public ClipboardWriter getWriter(OutputStream outputStream) {
        Writer out = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
        return new ClipboardWriter() {
            @Override
            public void write(Clipboard clipboard) throws IOException {
                BlockVector3 min = clipboard.getRegion().getMinimumPoint();
                BlockVector3 max = clipboard.getRegion().getMaximumPoint();
                BlockVector3 origin = clipboard.getOrigin();
                out.write(HEADER + "\n");
                out.write(min.getX() + " " + min.getY() + " " + min.getZ() + " "
                        + max.getX() + " " + max.getY() + " " + max.getZ() + " "
                        + origin.getX() + " " + origin.getY() + " " + origin.getZ() + "\n");
                String last = null;
                int count = 0;
                for (int y = min.getY(); y <= max.getY(); y++) {
                    for (int z = min.getZ(); z <= max.getZ(); z++) {
                        for (int x = min.getX(); x <= max.getX(); x++) {
                            String id = clipboard.getBlock(BlockVector3.at(x, y, z)).getBlockType().getId();
                            if (count > 0 && !id.equals(last)) {
                                out.write(count + " " + last + "\n");
                                count = 0;
                            }
                            last = id;
                            count++;
                        }
                    }
                }
                out.write(count + " " + last + "\n");
            }

            @Override
            public void close() throws IOException {
                out.close();
            }
        };
    }

    @Override
    public ClipboardReader getReader(InputStream inputStream) {
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        return new ClipboardReader() {
            @Override
            public Clipboard read() throws IOException {
                if (!HEADER.equals(in.readLine())) {
                    throw new IOException("Not a stand-in schematic");
                }
                String line = in.readLine();
                if (line == null) {
                    throw new IOException("Missing schematic size");
                }
                String[] p = line.trim().split(" ");
                BlockVector3 min = BlockVector3.at(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
                BlockVector3 max = BlockVector3.at(Integer.parseInt(p[3]), Integer.parseInt(p[4]), Integer.parseInt(p[5]));
                BlockArrayClipboard clipboard = new BlockArrayClipboard(new CuboidRegion(min, max));
                clipboard.setOrigin(BlockVector3.at(Integer.parseInt(p[6]), Integer.parseInt(p[7]), Integer.parseInt(p[8])));
                String id = null;
                int left = 0;
                for (int y = min.getY(); y <= max.getY(); y++) {
                    for (int z = min.getZ(); z <= max.getZ(); z++) {
                        for (int x = min.getX(); x <= max.getX(); x++) {
                            if (left == 0) {
                                String run = in.readLine();
                                if (run == null) {
                                    throw new IOException("Schematic ends early");
                                }
                                int space = run.indexOf(' ');
                                left = Integer.parseInt(run.substring(0, space));
                                id = run.substring(space + 1);
                            }
                            // Each block is set from its type's default state, so block properties
                            // and block entity data, which the real Sponge format stores, are not
                            // kept.
                            clipboard.setBlock(BlockVector3.at(x, y, z), BlockTypes.get(id).getDefaultState());
                            left--;
                        }
                    }
                }
                return clipboard;
            }

            @Override
            public void close() throws IOException {
                in.close();
            }
        };
    }
}
