package com.zenvefen.util;

import org.bukkit.ChatColor;

public final class Text {
    private Text() {
    }

    /**
     * Turns '&' colour codes into section-sign codes. Null gives null, because config keys
     * without a default (titles, some messages) reach here as null.
     */
    public static String color(String s) {
        if (s == null) {
            return null;
        }
        return ChatColor.translateAlternateColorCodes('&', s);
    }
}
