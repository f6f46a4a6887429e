// Stand-in of the WorldEdit API for the ZenveFen build and tests: only the members the plug-in calls.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.File;

public final class ClipboardFormats {
    private ClipboardFormats() {
    }

    /**
     * Returns the format that recognises the file's contents, or null.
     */
    public static ClipboardFormat findByFile(File file) {
        for (ClipboardFormat format : BuiltInClipboardFormat.values()) {
            if (format.isFormat(file)) {
                return format;
            }
        }
        return null;
    }
}
