/*
 * Schedules every task on Bukkit's one scheduler with the plugin as owner. The location and entity
 * variants forward to runGlobal or runLaterGlobal, so all six methods end in runTask or
 * runTaskLater.
 */
package com.zenvefen.util;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * The server's single main-thread scheduler. Location and entity are ignored, since every task
 * runs on the main thread anyway.
 */
public class BukkitSchedulerAdapter implements SchedulerAdapter {
    private final Plugin plugin;

    public BukkitSchedulerAdapter(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void runGlobal(Runnable runnable) {
        // runTask queues the task for the next server tick rather than running it in place, even
        // when called on the main thread.
        Bukkit.getScheduler().runTask(plugin, runnable);
    }

    @Override
    public void runLaterGlobal(long delayTicks, Runnable runnable) {
        // Unlike FoliaSchedulerAdapter, the delay is passed on unchanged, with no raise to at
        // least 1 tick.
        Bukkit.getScheduler().runTaskLater(plugin, runnable, delayTicks);
    }

    @Override
    public void runAtLocation(Location location, Runnable runnable) {
        runGlobal(runnable);
    }

    @Override
    public void runLaterAtLocation(Location location, long delayTicks, Runnable runnable) {
        runLaterGlobal(delayTicks, runnable);
    }

    @Override
    public void runAtEntity(Player player, Runnable runnable) {
        runGlobal(runnable);
    }

    @Override
    public void runLaterAtEntity(Player player, long delayTicks, Runnable runnable) {
        runLaterGlobal(delayTicks, runnable);
    }
}
