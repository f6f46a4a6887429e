/*
 * Holds the friend graph and the pending friend requests in memory. The friend graph is written
 * through the storage manager on every change, while pending requests live only in memory.
 * sendRequest goes through a feature flag, the target's setting, an already-friends check and a
 * duplicate check before storing a request under the target. accept moves a pending entry into the
 * friend graph. load and clearAll reset both maps. Requests have no timer here, so they last until
 * they are accepted, denied, purged or reset.
 */
package com.zenvefen.manager;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.FriendRequest;
import com.zenvefen.util.Text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class FriendManager {

    private final ZenveFenPlugin plugin;
    /**
     * Each player's set of friend UUIDs. addFriend writes both directions, so a friendship shows
     * up from either side.
     */
    private final Map<UUID, Set<UUID>> friends = new HashMap<UUID, Set<UUID>>();
    /**
     * Outer key is the player receiving the request, inner key the sender.
     */
    private final Map<UUID, Map<UUID, FriendRequest>> pending = new HashMap<UUID, Map<UUID, FriendRequest>>();

    public FriendManager(ZenveFenPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Takes the given map as the new friend graph and always discards pending requests. A null map
     * leaves the graph empty.
     */
    public void load(Map<UUID, Set<UUID>> data) {
        friends.clear();
        pending.clear();
        if (data != null) {
            friends.putAll(data);
        }
    }

    public void clearAll() {
        friends.clear();
        pending.clear();
    }

    /**
     * Only the outer map is copied; the per-player sets are the same objects held here.
     */
    public Map<UUID, Set<UUID>> exportData() {
        return new HashMap<UUID, Set<UUID>>(friends);
    }

    /**
     * A player with no entry yields an empty set and so false.
     */
    public boolean areFriends(UUID a, UUID b) {
        return friends.getOrDefault(a, new HashSet<UUID>()).contains(b);
    }

    public void addFriend(UUID a, UUID b) {
        friends.computeIfAbsent(a, key -> new HashSet<UUID>()).add(b);
        friends.computeIfAbsent(b, key -> new HashSet<UUID>()).add(a);
        persist();
    }

    /**
     * Removing a friendship that does not exist changes nothing but still persists. A set that
     * becomes empty stays in the map.
     */
    public void removeFriend(UUID a, UUID b) {
        friends.getOrDefault(a, new HashSet<UUID>()).remove(b);
        friends.getOrDefault(b, new HashSet<UUID>()).remove(a);
        persist();
    }

    public List<String> getFriendNames(Player player) {
        List<String> names = new ArrayList<String>();
        for (UUID uuid : friends.getOrDefault(player.getUniqueId(), new HashSet<UUID>())) {
            Player online = plugin.getServer().getPlayer(uuid);
            if (online != null && online.isOnline()) {
                names.add(online.getName());
            }
        }
        return names;
    }

    /**
     * The checks run in a fixed order: feature flag, target setting, already friends, then an
     * existing request from this requester.
     */
    public void sendRequest(Player requester, Player target) {
        if (!plugin.getConfig().getBoolean("features.friends.enabled", true)) {
            plugin.sendMessage(requester, plugin.getConfig().getString("messages.friend-feature-disabled", "&cFriends are disabled on this server."));
            return;
        }
        if (!plugin.getSettingsManager().getSettings(target.getUniqueId()).isFriendRequests()) {
            plugin.sendMessage(requester, plugin.getConfig().getString("messages.friend-requests-disabled", "&cThat player has friend requests disabled."));
            return;
        }
        if (areFriends(requester.getUniqueId(), target.getUniqueId())) {
            plugin.sendMessage(requester, plugin.getConfig().getString("messages.friend-already", "&eYou are already friends with &f%player%&e.").replace("%player%", target.getName()));
            return;
        }
        // Only the same direction is checked, so a request the target has already sent to the
        // requester does not block this one.
        if (hasPending(target.getUniqueId(), requester.getUniqueId())) {
            plugin.sendMessage(requester, plugin.getConfig().getString("messages.friend-pending", "&eThat player already has a pending request from you."));
            return;
        }

        pending.computeIfAbsent(target.getUniqueId(), key -> new HashMap<UUID, FriendRequest>())
                .put(requester.getUniqueId(), new FriendRequest(requester.getUniqueId(), target.getUniqueId(), System.currentTimeMillis()));
        plugin.sendMessage(requester, plugin.getConfig().getString("messages.friend-request-sent", "&aFriend request sent to &f%player%&a.").replace("%player%", target.getName()));
        sendRequestMessage(target, requester);
        try {
            target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_GUITAR, 1.0f, 1.0f);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * The request is removed before addFriend, and addFriend saves the updated graph.
     */
    public void accept(Player target, Player requester) {
        if (!hasPending(target.getUniqueId(), requester.getUniqueId())) {
            plugin.sendMessage(target, plugin.getConfig().getString("messages.friend-request-none", "&cNo pending friend request from that player."));
            return;
        }
        removePending(target.getUniqueId(), requester.getUniqueId());
        addFriend(target.getUniqueId(), requester.getUniqueId());
        String accepted = plugin.getConfig().getString("messages.friend-request-accepted", "&aYou are now friends with &f%player%&a.");
        plugin.sendMessage(target, accepted.replace("%player%", requester.getName()));
        if (requester.isOnline()) {
            plugin.sendMessage(requester, accepted.replace("%player%", target.getName()));
        }
    }

    public void deny(Player target, Player requester) {
        if (!hasPending(target.getUniqueId(), requester.getUniqueId())) {
            plugin.sendMessage(target, plugin.getConfig().getString("messages.friend-request-none", "&cNo pending friend request from that player."));
            return;
        }
        removePending(target.getUniqueId(), requester.getUniqueId());
        String denied = plugin.getConfig().getString("messages.friend-request-denied", "&eYou denied the friend request from &f%player%&e.");
        plugin.sendMessage(target, denied.replace("%player%", requester.getName()));
        if (requester.isOnline()) {
            plugin.sendMessage(requester, denied.replace("%player%", target.getName()));
        }
    }

    public void remove(Player player, Player target) {
        if (!areFriends(player.getUniqueId(), target.getUniqueId())) {
            plugin.sendMessage(player, plugin.getConfig().getString("messages.friend-not-found", "&cThat player is not your friend."));
            return;
        }
        removeFriend(player.getUniqueId(), target.getUniqueId());
        String removed = plugin.getConfig().getString("messages.friend-removed", "&eYou removed &f%player%&e from your friends.");
        plugin.sendMessage(player, removed.replace("%player%", target.getName()));
        if (target.isOnline()) {
            plugin.sendMessage(target, removed.replace("%player%", player.getName()));
        }
    }

    /**
     * Purges requests to and from the player without telling anyone. Inner maps emptied here stay
     * in pending, and hasPending treats them the same as a missing entry.
     */
    public void removeAllRequestsFor(Player player) {
        pending.remove(player.getUniqueId());
        for (Map<UUID, FriendRequest> map : new ArrayList<Map<UUID, FriendRequest>>(pending.values())) {
            map.remove(player.getUniqueId());
        }
    }

    /**
     * Runs after every addFriend and removeFriend, so each change triggers a full save of the
     * friend graph.
     */
    private void persist() {
        plugin.getStorageManager().saveFriends(exportData());
    }

    private boolean hasPending(UUID target, UUID requester) {
        Map<UUID, FriendRequest> map = pending.get(target);
        return map != null && map.containsKey(requester);
    }

    private void removePending(UUID target, UUID requester) {
        Map<UUID, FriendRequest> map = pending.get(target);
        if (map == null) {
            return;
        }
        map.remove(requester);
        if (map.isEmpty()) {
            pending.remove(target);
        }
    }

    /**
     * Same layout as the duel invite: colored prefix and text, then clickable buttons that run
     * /friend accept or /friend deny with the requester's name as the player who clicked.
     */
    private void sendRequestMessage(Player target, Player requester) {
        String prefix = plugin.getConfig().getString("messages.prefix", "&eZenveFen &7");
        String content = plugin.getConfig().getString("messages.friend-request-received", "&a%player% sent you a friend request.");
        content = content.replace("%player%", requester.getName());

        net.md_5.bungee.api.chat.TextComponent message = new net.md_5.bungee.api.chat.TextComponent(
                net.md_5.bungee.api.chat.TextComponent.fromLegacyText(Text.color(prefix + content + " "))
        );

        net.md_5.bungee.api.chat.TextComponent accept = new net.md_5.bungee.api.chat.TextComponent(Text.color("&a[&a✔&a &aA&aC&aC&aE&aP&aT&a]"));
        accept.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(net.md_5.bungee.api.chat.ClickEvent.Action.RUN_COMMAND, "/friend accept " + requester.getName()));
        accept.setHoverEvent(new net.md_5.bungee.api.chat.HoverEvent(
                net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT,
                new net.md_5.bungee.api.chat.ComponentBuilder(Text.color("&aClick to accept")).create()
        ));

        net.md_5.bungee.api.chat.TextComponent deny = new net.md_5.bungee.api.chat.TextComponent(Text.color("&c[&c✖&c &cD&cE&cN&cY&c]"));
        deny.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(net.md_5.bungee.api.chat.ClickEvent.Action.RUN_COMMAND, "/friend deny " + requester.getName()));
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
