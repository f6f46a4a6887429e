/*
 * Plays the sound named under ui.sounds.<key> in the config at the player's location, with volume
 * and pitch 1. A missing or empty name, or one that is not an exact Sound constant name, plays
 * nothing and raises nothing.
 */
package com.zenvefen.util;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class SoundUtil {
    private SoundUtil() {
    }

    public static void play(Player player, Plugin plugin, String configKey) {
        String soundName = plugin.getConfig().getString("ui.sounds." + configKey);
        if (soundName == null || soundName.isEmpty()) {
            return;
        }
        Sound sound;
        try {
            sound = Sound.valueOf(soundName);
        } catch (IllegalArgumentException e) {
            return;
        }
        player.playSound(player.getLocation(), sound, 1f, 1f);
    }
}
