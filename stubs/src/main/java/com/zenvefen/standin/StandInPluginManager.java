// Part of the stand-in server for the ZenveFen build and tests: plug-ins and event dispatch.
package com.zenvefen.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * An event reaches every @EventHandler method whose parameter type it is an instance of, from
 * LOWEST to MONITOR, except handlers of a supertype of an event class that has handlers of its own
 * (see {@link org.bukkit.event.HandlerList}).
 */
public final class StandInPluginManager implements PluginManager {
    private record Registration(Plugin plugin, Listener listener, Method method, Class<?> type, EventHandler handler) {
    }

    private final StandInServer server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    /**
     * Runs onDisable, then drops the plug-in's tasks, listeners and commands.
     */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            try {
                ((JavaPlugin) plugin).setEnabled(false);
            } catch (Throwable ex) {
                server.logError("Error occurred while disabling " + plugin.getName(), ex);
            }
            server.getScheduler().cancelTasks(plugin);
            registrations.removeIf(r -> r.plugin == plugin);
            // The real server leaves a disabled plug-in's commands registered, where running them
            // throws CommandException; here they are removed, and no PluginDisableEvent is fired.
            server.unregisterCommands(plugin);
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                server.getLogger().severe(plugin.getName() + " attempted to register an invalid EventHandler method signature \""
                        + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            registrations.add(new Registration(plugin, listener, method, method.getParameterTypes()[0], handler));
        }
    }

    @Override
    public void callEvent(Event event) {
        // No thread check is made here, while the real manager throws IllegalStateException when
        // an asynchronous event such as AsyncPlayerChatEvent is called on the main thread.
        Class<?> handlers = handlerListClass(event.getClass());
        List<Registration> targets = new ArrayList<>();
        for (Registration r : registrations) {
            if (r.type.isInstance(event) && handlerListClass(r.type) == handlers) {
                targets.add(r);
            }
        }
        targets.sort(Comparator.comparing(r -> r.handler.priority()));
        for (Registration r : targets) {
            if (!r.plugin.isEnabled() || r.handler.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                r.method.invoke(r.listener, event);
            } catch (InvocationTargetException ex) {
                server.logError("Could not pass event " + event.getEventName() + " to " + r.plugin.getName(), ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /**
     * The nearest class from type up that declares getHandlerList(), else Event.
     */
    private static Class<?> handlerListClass(Class<?> type) {
        for (Class<?> c = type; c != null && c != Event.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals("getHandlerList") && method.getParameterCount() == 0) {
                    return c;
                }
            }
        }
        // A handler type with no getHandlerList falls back to Event here, while the real manager
        // refuses to register it with IllegalPluginAccessException.
        return Event.class;
    }
}
