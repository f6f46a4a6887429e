/*
 * Matches players one against one through a first-come queue per gamemode. Each join runs
 * tryMatch, which takes the two oldest entries and starts a series in a free arena. Two maps must
 * stay in step: queues holds the order per mode and queuedPlayers maps each player to the single
 * mode they wait in; leaveQueue, removePlayer and tryMatch update both. actionbarQueued gates a
 * self-rescheduling action-bar reminder, and removing a UUID from it ends that loop on its next
 * run.
 */
package com.zenvefen.manager;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Arena;
import com.zenvefen.model.Gamemode;
import com.zenvefen.util.Text;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

public class QueueManager {

    private final ZenveFenPlugin plugin;
    /**
     * Gamemode id to queued UUIDs in join order; the head is matched first.
     */
    private final Map<String, Deque<UUID>> queues = new HashMap<>();
    /**
     * Player to gamemode id; a key here is what isQueued tests, which keeps each player in at most
     * one queue.
     */
    private final Map<UUID, String> queuedPlayers = new HashMap<>();
    private final Set<UUID> actionbarQueued = new HashSet<>();

    public QueueManager(ZenveFenPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isQueued(Player player) {
        return queuedPlayers.containsKey(player.getUniqueId());
    }

    public int getQueueSize(String gamemodeId) {
        Deque<UUID> queue = queues.get(gamemodeId);
        return queue == null ? 0 : queue.size();
    }

    public void joinQueue(Player player, Gamemode gamemode) {
        // Checks run in order (disabled mode, already queued, in a party when the party feature is
        // on, which defaults to true, then in a match or spectating), and the first that fails
        // sends its message and returns without queuing.
        if (!gamemode.isEnabled()) {
            plugin.sendMessage(player, "&cThat gamemode is disabled.");
            return;
        }
        if (isQueued(player)) {
            plugin.sendMessage(player, plugin.getConfig().getString("messages.already-queued"));
            return;
        }
        if (plugin.getConfig().getBoolean("features.parties.enabled", true)
                && plugin.getPartyManager().getParty(player.getUniqueId()) != null) {
            plugin.sendMessage(player, plugin.getConfig().getString("messages.party-queue-block", "&cYou cannot queue while in a party."));
            return;
        }
        if (plugin.getMatchManager().isInMatch(player) || plugin.getSpectateManager().isSpectating(player)) {
            plugin.sendMessage(player, "&cYou cannot queue right now.");
            return;
        }
        queues.computeIfAbsent(gamemode.getId(), k -> new ArrayDeque<>()).add(player.getUniqueId());
        queuedPlayers.put(player.getUniqueId(), gamemode.getId());
        plugin.sendMessage(player, plugin.getConfig().getString("messages.queued").replace("%mode%", gamemode.getDisplayName()));
        startActionbar(player, gamemode.getDisplayName());
        // Matching is attempted at once, so the second player into an empty queue starts a match
        // immediately.
        tryMatch(gamemode);
    }

    public void leaveQueue(Player player) {
        String modeId = queuedPlayers.remove(player.getUniqueId());
        if (modeId == null) return;
        // Runs only for players that were queued, so a player not in any queue gets no left-queue
        // message.
        stopActionbar(player.getUniqueId());
        Deque<UUID> queue = queues.get(modeId);
        if (queue != null) {
            queue.remove(player.getUniqueId());
        }
        plugin.sendMessage(player, plugin.getConfig().getString("messages.left-queue"));
    }

    public void tryMatch(Gamemode gamemode) {
        Deque<UUID> queue = queues.get(gamemode.getId());
        // Needs two waiting players; with three queued, the first two are polled and the third
        // waits for the next tryMatch.
        if (queue == null || queue.size() < 2) return;
        UUID p1Id = queue.poll();
        UUID p2Id = queue.poll();
        if (p1Id == null || p2Id == null) return;
        // Both players leave queue state before the online and arena checks, so if either is
        // offline or no arena is free, both are dropped and neither is put back.
        queuedPlayers.remove(p1Id);
        queuedPlayers.remove(p2Id);
        stopActionbar(p1Id);
        stopActionbar(p2Id);
        Player p1 = plugin.getServer().getPlayer(p1Id);
        Player p2 = plugin.getServer().getPlayer(p2Id);
        if (p1 == null || p2 == null) return;
        Arena arena = plugin.getArenaManager().findAvailableArena(gamemode);
        if (arena == null) {
            plugin.sendMessage(p1, plugin.getConfig().getString("messages.no-arenas"));
            plugin.sendMessage(p2, plugin.getConfig().getString("messages.no-arenas"));
            return;
        }
        plugin.getMatchManager().startSeries(gamemode, arena, p1, p2, 1, true);
    }

    /**
     * Same removal as leaveQueue but sends no message.
     */
    public void removePlayer(UUID uuid) {
        String modeId = queuedPlayers.remove(uuid);
        if (modeId == null) return;
        stopActionbar(uuid);
        Deque<UUID> queue = queues.get(modeId);
        if (queue != null) {
            queue.remove(uuid);
        }
    }

    private void startActionbar(Player player, String modeName) {
        UUID uuid = player.getUniqueId();
        // The flag is set before the first send because sendActionbar returns at once for
        // unflagged players.
        actionbarQueued.add(uuid);
        sendActionbar(player, modeName);
    }

    // Re-sends itself every 40 ticks while the player stays queued and online.
    private void sendActionbar(Player player, String modeName) {
        if (!actionbarQueued.contains(player.getUniqueId())) return;
        String msg = "&fIn queue for &6" + modeName + "&f, to leave queue type &c/leave";
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(Text.color(msg)));
        // Each run schedules the next one 40 ticks later, and the check inside stops the chain
        // once the player goes offline or the flag is removed.
        plugin.getScheduler().runLaterAtEntity(player, 40L, () -> {
            if (player.isOnline() && actionbarQueued.contains(player.getUniqueId())) {
                sendActionbar(player, modeName);
            }
        });
    }

    private void stopActionbar(UUID uuid) {
        // Only the flag is removed; an already scheduled resend still runs but sees the flag
        // missing and stops.
        actionbarQueued.remove(uuid);
    }
}
