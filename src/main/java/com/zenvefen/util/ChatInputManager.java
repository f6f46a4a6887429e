/*
 * Captures a player's next chat message as input. prompt stores one handler per player UUID, and a
 * later prompt replaces an earlier one. When that player next chats, the handler is removed, the
 * message is cancelled so it is not broadcast, and the handler runs with the text on the player's
 * scheduler context. Quitting discards any pending prompt.
 */
package com.zenvefen.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

public class ChatInputManager implements Listener {
    private final SchedulerAdapter scheduler;
    /**
     * A concurrent map because the chat event fires off the main thread while prompt may be called
     * from elsewhere.
     */
    private final Map<UUID, Consumer<String>> handlers = new ConcurrentHashMap<>();

    public ChatInputManager(Plugin plugin) {
        this.scheduler = SchedulerAdapter.create(plugin);
    }

    public void prompt(Player player, Consumer<String> handler) {
        handlers.put(player.getUniqueId(), handler);
    }

    public boolean isPrompting(Player player) {
        return handlers.containsKey(player.getUniqueId());
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // Removing before running makes each prompt one-shot, so two quick messages cannot both
        // reach the same handler.
        Consumer<String> handler = handlers.remove(player.getUniqueId());
        if (handler == null) {
            return;
        }
        event.setCancelled(true);
        String message = event.getMessage();
        // The handler runs on the player's scheduler context rather than on the asynchronous chat
        // thread.
        scheduler.runAtEntity(player, () -> handler.accept(message));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        handlers.remove(event.getPlayer().getUniqueId());
    }
}
