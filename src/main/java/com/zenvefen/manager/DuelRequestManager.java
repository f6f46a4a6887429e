/*
 * Tracks pending duel challenges between online players and turns an accepted one into a match
 * series. sendRequest checks the target's settings and whether either player is busy. It then
 * stores the request under the target, messages both players and schedules an expiry. accept or
 * deny looks the request up by the target-then-requester key and removes it; accept then finds a
 * gamemode and arena and calls startSeries. removeAllFor purges a player's incoming and outgoing
 * requests, and any expiry timer that fires afterwards finds nothing to remove.
 */
package com.zenvefen.manager;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Arena;
import com.zenvefen.model.DuelRequest;
import com.zenvefen.model.Gamemode;
import com.zenvefen.util.Text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class DuelRequestManager {

    private final ZenveFenPlugin plugin;
    /**
     * Outer key is the challenged player, inner key is the challenger. A player therefore holds at
     * most one request to any given target, and a target can hold many incoming ones.
     */
    private final Map<UUID, Map<UUID, DuelRequest>> pending = new HashMap<UUID, Map<UUID, DuelRequest>>();

    public DuelRequestManager(ZenveFenPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The checks run in a fixed order: the target's duel-request setting, then the requester being
     * busy, then the target being busy. Each failure only messages the requester and stores
     * nothing.
     */
    public void sendRequest(final Player requester, final Player target, Gamemode gamemode, int totalRounds) {
        if (!plugin.getSettingsManager().getSettings(target.getUniqueId()).isDuelRequests()) {
            plugin.sendMessage(requester, plugin.getConfig().getString("messages.duel-request-disabled", "&cThat player has duel requests disabled."));
            return;
        }
        if (plugin.getMatchManager().isInMatch(requester) || plugin.getSpectateManager().isSpectating(requester)) {
            plugin.sendMessage(requester, "&cYou cannot duel right now.");
            return;
        }
        if (plugin.getMatchManager().isInMatch(target) || plugin.getSpectateManager().isSpectating(target)) {
            plugin.sendMessage(requester, plugin.getConfig().getString("messages.duel-request-busy", "&cThat player is busy."));
            return;
        }

        DuelRequest request = new DuelRequest(requester.getUniqueId(), target.getUniqueId(), gamemode.getId(), totalRounds, System.currentTimeMillis());
        // A repeat challenge to the same target overwrites the older request. The older request's
        // timer then fails expireRequest's identity check and leaves the new one alone.
        pending.computeIfAbsent(target.getUniqueId(), key -> new HashMap<UUID, DuelRequest>()).put(requester.getUniqueId(), request);
        String sent = plugin.getConfig().getString("messages.duel-request-sent", "&aSent duel request to &f%player%&a.");
        plugin.sendMessage(requester, sent.replace("%player%", target.getName()));
        sendRequestMessage(target, requester, gamemode, request.getRequiredWins());
        // A sound the server rejects with IllegalArgumentException is skipped, so the request
        // still stands.
        try {
            target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 1.0f, 1.0f);
        } catch (IllegalArgumentException ignored) {
        }

        // The delay is converted to server ticks at 20 per second; the default of 30 seconds gives
        // 600 ticks. Zero or a negative value schedules nothing, so the request stays until it is
        // accepted, denied or purged.
        int timeoutSeconds = plugin.getConfig().getInt("duel.requestTimeoutSeconds", 30);
        if (timeoutSeconds > 0) {
            // expireRequest looks both players up again by UUID, so the task works after either
            // player leaves.
            plugin.getScheduler().runLaterGlobal(timeoutSeconds * 20L, () -> expireRequest(requester.getUniqueId(), target.getUniqueId(), request));
        }
    }

    public DuelRequest getRequest(Player target, Player requester) {
        if (target == null || requester == null) {
            return null;
        }
        Map<UUID, DuelRequest> map = pending.get(target.getUniqueId());
        if (map == null) {
            return null;
        }
        return map.get(requester.getUniqueId());
    }

    /**
     * Requesters who are offline keep their stored request but are left out of the returned names.
     */
    public List<String> getPendingRequesterNames(Player target) {
        Map<UUID, DuelRequest> map = pending.get(target.getUniqueId());
        if (map == null) {
            return new ArrayList<String>();
        }
        List<String> names = new ArrayList<String>();
        for (UUID uuid : map.keySet()) {
            Player requester = plugin.getServer().getPlayer(uuid);
            if (requester != null && requester.isOnline()) {
                names.add(requester.getName());
            }
        }
        return names;
    }

    /**
     * Handles the target clicking or typing accept.
     */
    public void accept(Player target, Player requester) {
        DuelRequest request = getRequest(target, requester);
        if (request == null) {
            plugin.sendMessage(target, plugin.getConfig().getString("messages.duel-request-none", "&cNo pending duel request from that player."));
            return;
        }
        // The request is consumed before the remaining checks. If the requester is offline or
        // busy, or no gamemode or arena is found, the request is gone and must be sent again.
        removeRequest(requester.getUniqueId(), target.getUniqueId());
        if (requester == null || !requester.isOnline()) {
            plugin.sendMessage(target, plugin.getConfig().getString("messages.duel-request-offline", "&cThat player is offline."));
            return;
        }
        if (plugin.getMatchManager().isInMatch(target) || plugin.getSpectateManager().isSpectating(target)) {
            plugin.sendMessage(target, plugin.getConfig().getString("messages.duel-request-busy", "&cThat player is busy."));
            return;
        }
        if (plugin.getMatchManager().isInMatch(requester) || plugin.getSpectateManager().isSpectating(requester)) {
            plugin.sendMessage(target, plugin.getConfig().getString("messages.duel-request-busy", "&cThat player is busy."));
            return;
        }
        Gamemode gamemode = plugin.getGamemodeManager().getById(request.getGamemodeId());
        if (gamemode == null || !gamemode.isEnabled()) {
            plugin.sendMessage(target, plugin.getConfig().getString("messages.duel-request-mode-disabled", "&cThat gamemode is unavailable."));
            return;
        }
        // Asks for an arena without the center-spawn requirement.
        Arena arena = plugin.getArenaManager().findAvailableArena(gamemode);
        if (arena == null) {
            plugin.sendMessage(target, plugin.getConfig().getString("messages.no-arenas"));
            return;
        }
        String accepted = plugin.getConfig().getString("messages.duel-request-accepted", "&aYou accepted the duel request from &f%player%&a.");
        plugin.sendMessage(target, accepted.replace("%player%", requester.getName()));
        plugin.sendMessage(requester, accepted.replace("%player%", target.getName()));
        // The requester is passed as the first player and the target as the second, with the round
        // count stored when the request was sent.
        plugin.getMatchManager().startSeries(gamemode, arena, requester, target, request.getTotalRounds(), false);
    }

    /**
     * Both players get the same denied template, each with the other player's name filled in.
     */
    public void deny(Player target, Player requester) {
        DuelRequest request = getRequest(target, requester);
        if (request == null) {
            plugin.sendMessage(target, plugin.getConfig().getString("messages.duel-request-none", "&cNo pending duel request from that player."));
            return;
        }
        removeRequest(requester.getUniqueId(), target.getUniqueId());
        String denied = plugin.getConfig().getString("messages.duel-request-denied", "&eYou denied the duel request from &f%player%&e.");
        plugin.sendMessage(target, denied.replace("%player%", requester != null ? requester.getName() : "player"));
        if (requester != null && requester.isOnline()) {
            plugin.sendMessage(requester, denied.replace("%player%", target.getName()));
        }
    }

    /**
     * Notifies every online player who had challenged this player. Players this player had
     * challenged are not told.
     */
    public void removeAllFor(Player player) {
        UUID uuid = player.getUniqueId();
        Map<UUID, DuelRequest> incoming = pending.remove(uuid);
        if (incoming != null) {
            for (UUID requesterId : incoming.keySet()) {
                Player requester = plugin.getServer().getPlayer(requesterId);
                if (requester != null && requester.isOnline()) {
                    String cancelled = plugin.getConfig().getString("messages.duel-request-cancelled", "&eYour duel request to &f%player%&e was cancelled.");
                    plugin.sendMessage(requester, cancelled.replace("%player%", player.getName()));
                }
            }
        }

        // Iterates over a copy of the keys because emptied inner maps are removed from pending
        // inside the loop. This strips the player's outgoing requests from every target.
        for (UUID targetId : new ArrayList<UUID>(pending.keySet())) {
            Map<UUID, DuelRequest> map = pending.get(targetId);
            if (map == null) {
                continue;
            }
            map.remove(uuid);
            if (map.isEmpty()) {
                pending.remove(targetId);
            }
        }
    }

    /**
     * Drops the target's inner map once it is empty, so pending.get returning null means no
     * incoming requests.
     */
    private void removeRequest(UUID requester, UUID target) {
        Map<UUID, DuelRequest> map = pending.get(target);
        if (map == null) {
            return;
        }
        map.remove(requester);
        if (map.isEmpty()) {
            pending.remove(target);
        }
    }

    /**
     * Does nothing if that request was already removed or replaced by a newer one, which expires
     * on its own timer. Only the requester is told, and only while online and while the target
     * can still be looked up for their name.
     */
    private void expireRequest(UUID requester, UUID target, DuelRequest sent) {
        Map<UUID, DuelRequest> map = pending.get(target);
        if (map == null || map.get(requester) != sent) {
            return;
        }
        DuelRequest request = map.remove(requester);
        if (map.isEmpty()) {
            pending.remove(target);
        }
        if (request == null) {
            return;
        }
        Player requesterPlayer = plugin.getServer().getPlayer(requester);
        Player targetPlayer = plugin.getServer().getPlayer(target);
        String expired = plugin.getConfig().getString("messages.duel-request-expired", "&eYour duel request to &f%player%&e expired.");
        if (requesterPlayer != null && requesterPlayer.isOnline() && targetPlayer != null) {
            plugin.sendMessage(requesterPlayer, expired.replace("%player%", targetPlayer.getName()));
        }
    }

    /**
     * Builds one chat line: the colored prefix and text parsed from legacy color codes, followed
     * by clickable accept and deny buttons. Clicking a button runs the /duel command with the
     * requester's name as the player who clicked.
     */
    private void sendRequestMessage(Player target, Player requester, Gamemode gamemode, int requiredWins) {
        String prefix = plugin.getConfig().getString("messages.prefix", "&eZenveFen &7");
        String content = plugin.getConfig().getString("messages.duel-request-received", "&a%player% has challenged you in &f%mode%&a (first to %wins%).");
        content = content.replace("%player%", requester.getName())
                .replace("%mode%", gamemode.getDisplayName())
                .replace("%wins%", String.valueOf(requiredWins));
        net.md_5.bungee.api.chat.TextComponent message = new net.md_5.bungee.api.chat.TextComponent(
                net.md_5.bungee.api.chat.TextComponent.fromLegacyText(Text.color(prefix + content + " "))
        );

        net.md_5.bungee.api.chat.TextComponent accept = new net.md_5.bungee.api.chat.TextComponent(Text.color("&a[&a✔&a &aA&aC&aC&aE&aP&aT&a]"));
        accept.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(net.md_5.bungee.api.chat.ClickEvent.Action.RUN_COMMAND, "/duel accept " + requester.getName()));
        accept.setHoverEvent(new net.md_5.bungee.api.chat.HoverEvent(
                net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT,
                new net.md_5.bungee.api.chat.ComponentBuilder(Text.color("&aClick to accept")).create()
        ));

        net.md_5.bungee.api.chat.TextComponent deny = new net.md_5.bungee.api.chat.TextComponent(Text.color("&c[&c✖&c &cD&cE&cN&cY&c]"));
        deny.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(net.md_5.bungee.api.chat.ClickEvent.Action.RUN_COMMAND, "/duel deny " + requester.getName()));
        deny.setHoverEvent(new net.md_5.bungee.api.chat.HoverEvent(
                net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT,
                new net.md_5.bungee.api.chat.ComponentBuilder(Text.color("&cClick to deny")).create()
        ));

        message.addExtra(accept);
        message.addExtra(new net.md_5.bungee.api.chat.TextComponent(" "));
        message.addExtra(deny);
        target.spigot().sendMessage(message);
    }
}
