// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemoryConfiguration;

/**
 * A configuration that is read from and written to text.
 */
public abstract class FileConfiguration extends MemoryConfiguration {

    public FileConfiguration() {
    }

    /**
     * Writes {@link #saveToString()} as UTF-8, creating missing parent folders.
     */
    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            writer.write(saveToString());
        }
    }

    public abstract String saveToString();

    /**
     * Reads a UTF-8 file; a missing file throws FileNotFoundException.
     */
    public void load(File file) throws IOException, InvalidConfigurationException {
        if (!file.isFile()) {
            throw new java.io.FileNotFoundException(file.getPath());
        }
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringWriter out = new StringWriter();
        try (Reader in = reader) {
            in.transferTo(out);
        }
        loadFromString(out.toString());
    }

    /**
     * Replaces every value with the ones in the text.
     */
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
