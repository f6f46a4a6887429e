/*
 * Abstracts running tasks globally, at a location or on a player, each right away or after a delay
 * in ticks. create returns a Folia-backed adapter when FoliaSchedulerAdapter.isFolia() reports
 * true, and a Bukkit-backed one otherwise or when building the Folia adapter throws.
 */
package com.zenvefen.util;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public interface SchedulerAdapter {
    void runGlobal(Runnable runnable);

    void runLaterGlobal(long delayTicks, Runnable runnable);

    void runAtLocation(Location location, Runnable runnable);

    void runLaterAtLocation(Location location, long delayTicks, Runnable runnable);

    void runAtEntity(Player player, Runnable runnable);

    void runLaterAtEntity(Player player, long delayTicks, Runnable runnable);

    static SchedulerAdapter create(Plugin plugin) {
        if (FoliaSchedulerAdapter.isFolia()) {
            try {
                return new FoliaSchedulerAdapter(plugin);
            } catch (Exception e) {
                plugin.getLogger().warning("Folia scheduler failed, falling back to Bukkit scheduler: " + e.getMessage());
                return new BukkitSchedulerAdapter(plugin);
            }
        }
        return new BukkitSchedulerAdapter(plugin);
    }

    static boolean isFoliaServer() {
        // Also true when the server name contains "folia" in any case, so this can return true
        // while create still chose the Bukkit adapter.
        return FoliaSchedulerAdapter.isFolia() || Bukkit.getServer().getName().toLowerCase().contains("folia");
    }
}
