package com.zenvefen.util;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Folia's global, region and entity schedulers, reached by reflection so the plugin builds and
 * runs without the Folia API. Every task goes through runDelayed, which takes a delay of at least
 * 1 tick; smaller delays are raised to 1, the same next-tick timing as Folia's own run.
 */
public class FoliaSchedulerAdapter implements SchedulerAdapter {
    private static final String SCHEDULER_PACKAGE = "io.papermc.paper.threadedregions.scheduler.";

    private final Plugin plugin;
    private final Object globalScheduler;
    private final Object regionScheduler;
    private final Method globalRunDelayed;
    private final Method regionRunDelayed;
    private final Method entityGetScheduler;
    private final Method entityRunDelayed;

    /**
     * Throws when any of the scheduler methods is missing.
     */
    public FoliaSchedulerAdapter(Plugin plugin) throws ReflectiveOperationException {
        this.plugin = plugin;
        Class<?> global = Class.forName(SCHEDULER_PACKAGE + "GlobalRegionScheduler");
        Class<?> region = Class.forName(SCHEDULER_PACKAGE + "RegionScheduler");
        Class<?> entity = Class.forName(SCHEDULER_PACKAGE + "EntityScheduler");
        this.globalRunDelayed = global.getMethod("runDelayed", Plugin.class, Consumer.class, long.class);
        this.regionRunDelayed = region.getMethod("runDelayed", Plugin.class, Location.class, Consumer.class, long.class);
        this.entityRunDelayed = entity.getMethod("runDelayed", Plugin.class, Consumer.class, Runnable.class, long.class);
        this.entityGetScheduler = Entity.class.getMethod("getScheduler");
        this.globalScheduler = Server.class.getMethod("getGlobalRegionScheduler").invoke(Bukkit.getServer());
        this.regionScheduler = Server.class.getMethod("getRegionScheduler").invoke(Bukkit.getServer());
    }

    public static boolean isFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public void runGlobal(Runnable runnable) {
        runLaterGlobal(1L, runnable);
    }

    @Override
    public void runLaterGlobal(long delayTicks, Runnable runnable) {
        invoke(globalRunDelayed, globalScheduler, plugin, task(runnable), ticks(delayTicks));
    }

    @Override
    public void runAtLocation(Location location, Runnable runnable) {
        runLaterAtLocation(location, 1L, runnable);
    }

    @Override
    public void runLaterAtLocation(Location location, long delayTicks, Runnable runnable) {
        invoke(regionRunDelayed, regionScheduler, plugin, location, task(runnable), ticks(delayTicks));
    }

    @Override
    public void runAtEntity(Player player, Runnable runnable) {
        runLaterAtEntity(player, 1L, runnable);
    }

    /**
     * For a player that has left (a retired entity) Folia returns null and drops the task; that
     * is not an error.
     */
    @Override
    public void runLaterAtEntity(Player player, long delayTicks, Runnable runnable) {
        Object scheduler = invoke(entityGetScheduler, player);
        invoke(entityRunDelayed, scheduler, plugin, task(runnable), null, ticks(delayTicks));
    }

    private static Consumer<Object> task(Runnable runnable) {
        return scheduledTask -> runnable.run();
    }

    private static long ticks(long delayTicks) {
        return Math.max(1L, delayTicks);
    }

    private static Object invoke(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Folia scheduler call failed: " + method.getName(), e);
        }
    }
}
