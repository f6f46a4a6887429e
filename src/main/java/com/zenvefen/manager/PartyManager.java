/*
 * Keeps parties and pending party invites in memory and writes each membership change to social
 * storage through syncParty. invite, if needed, creates a party for the inviter, records the
 * invite and sends a clickable message, and accept or deny then consumes that invite. leave,
 * forceLeave, kick, promote and disband change membership, and when players are removed their
 * pending invites in either direction are cleared. byMember is the lookup that getParty, isLeader
 * and the guards use, so each change updates the Party's member set and byMember together.
 * Player-facing text comes from config keys that have built-in defaults.
 */
package com.zenvefen.manager;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Party;
import com.zenvefen.model.PartyInvite;
import com.zenvefen.util.Text;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class PartyManager {
    private final ZenveFenPlugin plugin;
    /**
     * Maps every member's UUID, leader included once registered, to the same Party object.
     */
    private final Map<UUID, Party> byMember = new HashMap<>();
    /**
     * Outer key is the invited player and inner key is the inviter, so each pair holds at most one
     * invite; an empty inner map is removed rather than kept.
     */
    private final Map<UUID, Map<UUID, PartyInvite>> pending = new HashMap<>();

    public PartyManager(ZenveFenPlugin plugin) {
        this.plugin = plugin;
    }

    public Party getParty(UUID uuid) {
        return byMember.get(uuid);
    }

    public boolean isLeader(UUID uuid) {
        Party party = byMember.get(uuid);
        // A player with no party is never a leader.
        return party != null && party.getLeader().equals(uuid);
    }

    public void invite(Player inviter, Player target) {
        // Parties are enabled unless the config sets false, and both solo and party matches block
        // inviting on either side.
        if (!plugin.getConfig().getBoolean("features.parties.enabled", true)) {
            plugin.sendMessage(inviter, plugin.getConfig().getString("messages.party-feature-disabled", "&cParties are disabled on this server."));
            return;
        }
        if (plugin.getMatchManager().isInMatch(inviter) || plugin.getPartyMatchManager().isInMatch(inviter)) {
            plugin.sendMessage(inviter, plugin.getConfig().getString("messages.party-in-duel", "&cYou cannot do that while in a duel."));
            return;
        }
        if (plugin.getMatchManager().isInMatch(target) || plugin.getPartyMatchManager().isInMatch(target)) {
            plugin.sendMessage(inviter, plugin.getConfig().getString("messages.party-target-in-duel", "&cThat player is in a duel."));
            return;
        }
        if (!plugin.getSettingsManager().getSettings(target.getUniqueId()).isPartyInvites()) {
            plugin.sendMessage(inviter, plugin.getConfig().getString("messages.party-invite-disabled", "&cThat player has party invites disabled."));
            return;
        }
        if (!isLeader(inviter.getUniqueId())) {
            // A partyless inviter becomes leader of a new party and leaves the queue; a member who
            // is not leader is refused.
            Party party = getParty(inviter.getUniqueId());
            if (party == null) {
                party = new Party(inviter.getUniqueId());
                registerParty(party);
                plugin.getQueueManager().removePlayer(inviter.getUniqueId());
            } else if (!party.getLeader().equals(inviter.getUniqueId())) {
                plugin.sendMessage(inviter, plugin.getConfig().getString("messages.party-not-leader", "&cOnly the party leader can do that."));
                return;
            }
        }
        // This check comes after the party is created, so an invite refused here still leaves the
        // inviter leading a new party.
        if (getParty(target.getUniqueId()) != null) {
            plugin.sendMessage(inviter, plugin.getConfig().getString("messages.party-target-in-party", "&cThat player is already in a party."));
            return;
        }
        // A repeated invite from the same inviter replaces the earlier one and its timestamp.
        pending.computeIfAbsent(target.getUniqueId(), key -> new HashMap<>())
                .put(inviter.getUniqueId(), new PartyInvite(inviter.getUniqueId(), target.getUniqueId(), System.currentTimeMillis()));
        plugin.sendMessage(inviter, plugin.getConfig().getString("messages.party-invite-sent", "&aParty invite sent to &f%player%&a.").replace("%player%", target.getName()));
        sendInviteMessage(target, inviter);
        // An IllegalArgumentException from playSound is swallowed so the invite stands even if the
        // sound cannot play.
        try {
            target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1f, 1f);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public void accept(Player target, Player inviter) {
        if (!plugin.getConfig().getBoolean("features.parties.enabled", true)) {
            plugin.sendMessage(target, plugin.getConfig().getString("messages.party-feature-disabled", "&cParties are disabled on this server."));
            return;
        }
        if (plugin.getMatchManager().isInMatch(target) || plugin.getPartyMatchManager().isInMatch(target)) {
            plugin.sendMessage(target, plugin.getConfig().getString("messages.party-in-duel", "&cYou cannot do that while in a duel."));
            return;
        }
        if (plugin.getMatchManager().isInMatch(inviter) || plugin.getPartyMatchManager().isInMatch(inviter)) {
            plugin.sendMessage(target, plugin.getConfig().getString("messages.party-target-in-duel", "&cThat player is in a duel."));
            return;
        }
        // The pending check comes before the own-party check, so a player already in a party with
        // an invite gets the already-in message and keeps the invite.
        if (!hasPending(target.getUniqueId(), inviter.getUniqueId())) {
            plugin.sendMessage(target, plugin.getConfig().getString("messages.party-invite-none", "&cNo pending party invite from that player."));
            return;
        }
        // A player is in one party at a time; the invite stays until they leave theirs.
        if (getParty(target.getUniqueId()) != null) {
            plugin.sendMessage(target, plugin.getConfig().getString("messages.party-already-in", "&cYou are already in a party."));
            return;
        }
        // The invite is consumed only after every guard has passed.
        removePending(target.getUniqueId(), inviter.getUniqueId());
        Party party = getParty(inviter.getUniqueId());
        // If the inviter has no party at this point, one led by the inviter is created, so the
        // target is never added to a null party.
        if (party == null) {
            party = new Party(inviter.getUniqueId());
            registerParty(party);
        }
        plugin.getQueueManager().removePlayer(target.getUniqueId());
        registerMember(party, target.getUniqueId());
        String msg = plugin.getConfig().getString("messages.party-join", "&aYou joined &f%player%&a's party.");
        plugin.sendMessage(target, msg.replace("%player%", inviter.getName()));
        // Broadcast follows registerMember, so the new member receives the join broadcast as well
        // as their own message.
        broadcast(party, plugin.getConfig().getString("messages.party-join-broadcast", "&a%player% joined the party.").replace("%player%", target.getName()));
    }

    public void deny(Player target, Player inviter) {
        // Deny needs only a pending invite: no feature or match checks apply.
        if (!hasPending(target.getUniqueId(), inviter.getUniqueId())) {
            plugin.sendMessage(target, plugin.getConfig().getString("messages.party-invite-none", "&cNo pending party invite from that player."));
            return;
        }
        removePending(target.getUniqueId(), inviter.getUniqueId());
        plugin.sendMessage(target, plugin.getConfig().getString("messages.party-invite-denied", "&eYou denied the party invite from &f%player%&e.").replace("%player%", inviter.getName()));
        if (inviter.isOnline()) {
            plugin.sendMessage(inviter, plugin.getConfig().getString("messages.party-invite-denied-target", "&e%player% denied your party invite.").replace("%player%", target.getName()));
        }
    }

    public void leave(Player player) {
        Party party = getParty(player.getUniqueId());
        if (party == null) {
            plugin.sendMessage(player, plugin.getConfig().getString("messages.party-none", "&cYou are not in a party."));
            return;
        }
        // A leader leaving disbands the whole party rather than handing it over.
        if (party.getLeader().equals(player.getUniqueId())) {
            disband(player);
            return;
        }
        // Member set and byMember are both updated before syncParty, so storage and getParty
        // agree; the broadcast then goes only to those who remain.
        party.getMembers().remove(player.getUniqueId());
        byMember.remove(player.getUniqueId());
        removeAllRequestsFor(player);
        plugin.getSocialStorage().removeMember(player.getUniqueId());
        syncParty(party);
        plugin.sendMessage(player, plugin.getConfig().getString("messages.party-left", "&eYou left the party."));
        broadcast(party, plugin.getConfig().getString("messages.party-left-broadcast", "&e%player% left the party.").replace("%player%", player.getName()));
    }

    /**
     * Same removal as leave, but silent to the leaving player and a no-op when they have no party.
     */
    public void forceLeave(Player player) {
        Party party = getParty(player.getUniqueId());
        if (party == null) {
            return;
        }
        if (party.getLeader().equals(player.getUniqueId())) {
            disband(player);
            return;
        }
        party.getMembers().remove(player.getUniqueId());
        byMember.remove(player.getUniqueId());
        removeAllRequestsFor(player);
        plugin.getSocialStorage().removeMember(player.getUniqueId());
        syncParty(party);
        broadcast(party, plugin.getConfig().getString("messages.party-left-broadcast", "&e%player% left the party.").replace("%player%", player.getName()));
    }

    public void kick(Player leader, Player target) {
        Party party = getParty(leader.getUniqueId());
        if (!ensureLeader(leader, party)) {
            return;
        }
        if (target.getUniqueId().equals(leader.getUniqueId())) {
            // This message is a literal, not read from config.
            plugin.sendMessage(leader, "&cYou cannot kick yourself.");
            return;
        }
        if (!party.isMember(target.getUniqueId())) {
            plugin.sendMessage(leader, plugin.getConfig().getString("messages.party-not-in-party", "&cThat player is not in your party."));
            return;
        }
        // Removal mirrors leave: member set, index, invites, storage, then save.
        party.getMembers().remove(target.getUniqueId());
        byMember.remove(target.getUniqueId());
        removeAllRequestsFor(target);
        plugin.getSocialStorage().removeMember(target.getUniqueId());
        syncParty(party);
        plugin.sendMessage(leader, plugin.getConfig().getString("messages.party-kick", "&eYou kicked &f%player%&e from the party.").replace("%player%", target.getName()));
        // The kicked player is told only if online; the broadcast after removal does not reach
        // them.
        if (target.isOnline()) {
            plugin.sendMessage(target, plugin.getConfig().getString("messages.party-kicked", "&cYou were kicked from the party."));
        }
        broadcast(party, plugin.getConfig().getString("messages.party-kick-broadcast", "&e%player% was kicked from the party.").replace("%player%", target.getName()));
    }

    public void promote(Player leader, Player target) {
        Party party = getParty(leader.getUniqueId());
        if (!ensureLeader(leader, party)) {
            return;
        }
        if (!party.isMember(target.getUniqueId())) {
            plugin.sendMessage(leader, plugin.getConfig().getString("messages.party-not-in-party", "&cThat player is not in your party."));
            return;
        }
        // The old leader stays in the member set; removeParty is called with their UUID before
        // syncParty saves the party under its new leader.
        party.setLeader(target.getUniqueId());
        plugin.getSocialStorage().removeParty(leader.getUniqueId());
        syncParty(party);
        plugin.sendMessage(leader, plugin.getConfig().getString("messages.party-leader-set", "&aYou made &f%player%&a the party leader.").replace("%player%", target.getName()));
        broadcast(party, plugin.getConfig().getString("messages.party-leader-broadcast", "&a%player% is now the party leader.").replace("%player%", target.getName()));
    }

    public void disband(Player leader) {
        Party party = getParty(leader.getUniqueId());
        if (!ensureLeader(leader, party)) {
            return;
        }
        // The copy is taken before the loop so purgePendingFor gets the full member list.
        List<UUID> removedMembers = new ArrayList<>(party.getMembers());
        for (UUID member : new ArrayList<>(party.getMembers())) {
            // Only the byMember entries are removed and the Party object is left as is; once all
            // are gone getParty no longer finds it for anyone.
            byMember.remove(member);
            Player online = plugin.getServer().getPlayer(member);
            // The leader is a member too, so they also get the disband message.
            if (online != null && online.isOnline()) {
                plugin.sendMessage(online, plugin.getConfig().getString("messages.party-disband", "&cThe party was disbanded."));
            }
        }
        purgePendingFor(removedMembers);
        plugin.getSocialStorage().removeParty(leader.getUniqueId());
    }

    public void list(Player player) {
        Party party = getParty(player.getUniqueId());
        if (party == null) {
            plugin.sendMessage(player, plugin.getConfig().getString("messages.party-none", "&cYou are not in a party."));
            return;
        }
        List<String> names = new ArrayList<>();
        String leaderName = nameOf(party.getLeader());
        // Leader first, then the other members sorted case-insensitively; e.g. leader Ann with
        // members zed and Bob gives "Ann &7(Leader)&7, &fBob&7, &fzed".
        names.add(leaderName + " &7(Leader)");
        List<String> members = new ArrayList<>();
        for (UUID member : party.getMembers()) {
            if (member.equals(party.getLeader())) {
                continue;
            }
            members.add(nameOf(member));
        }
        members.sort(Comparator.comparing(String::toLowerCase));
        names.addAll(members);
        plugin.sendMessage(player, plugin.getConfig().getString("messages.party-list", "&aParty: &f%list%")
                .replace("%list%", String.join("&7, &f", names)));
    }

    /**
     * Returns only online members, in the set's iteration order; a null party gives an empty list.
     */
    public List<String> getMemberNames(Party party) {
        List<String> names = new ArrayList<>();
        if (party == null) {
            return names;
        }
        for (UUID member : party.getMembers()) {
            Player player = plugin.getServer().getPlayer(member);
            if (player != null && player.isOnline()) {
                names.add(player.getName());
            }
        }
        return names;
    }

    /**
     * Indexes each member the party holds when created, then saves it.
     */
    private void registerParty(Party party) {
        for (UUID member : party.getMembers()) {
            byMember.put(member, party);
        }
        syncParty(party);
    }

    private void registerMember(Party party, UUID member) {
        party.getMembers().add(member);
        byMember.put(member, party);
        syncParty(party);
    }

    /**
     * The single path by which party state is written to social storage.
     */
    private void syncParty(Party party) {
        plugin.getSocialStorage().saveParty(party);
    }

    /**
     * Sends the matching message and returns false when the player has no party or is not its
     * leader.
     */
    private boolean ensureLeader(Player leader, Party party) {
        if (party == null) {
            plugin.sendMessage(leader, plugin.getConfig().getString("messages.party-none", "&cYou are not in a party."));
            return false;
        }
        if (!party.getLeader().equals(leader.getUniqueId())) {
            plugin.sendMessage(leader, plugin.getConfig().getString("messages.party-not-leader", "&cOnly the party leader can do that."));
            return false;
        }
        return true;
    }

    private boolean hasPending(UUID target, UUID inviter) {
        Map<UUID, PartyInvite> map = pending.get(target);
        return map != null && map.containsKey(inviter);
    }

    /**
     * Drops the target's inner map once its last invite is removed, so hasPending and the purges
     * never see empty maps.
     */
    private void removePending(UUID target, UUID inviter) {
        Map<UUID, PartyInvite> map = pending.get(target);
        if (map == null) return;
        map.remove(inviter);
        if (map.isEmpty()) pending.remove(target);
    }

    /**
     * Clears invites sent to the player, then the player's invites to others; keys are copied
     * because entries are removed while looping.
     */
    public void removeAllRequestsFor(Player player) {
        pending.remove(player.getUniqueId());
        for (UUID target : new ArrayList<>(pending.keySet())) {
            Map<UUID, PartyInvite> map = pending.get(target);
            if (map == null) {
                continue;
            }
            map.remove(player.getUniqueId());
            if (map.isEmpty()) {
                pending.remove(target);
            }
        }
    }

    /**
     * Bulk form of removeAllRequestsFor for a list, used on disband; a null or empty list returns
     * at once.
     */
    private void purgePendingFor(List<UUID> players) {
        if (players == null || players.isEmpty()) {
            return;
        }
        for (UUID target : players) {
            pending.remove(target);
        }
        for (UUID target : new ArrayList<>(pending.keySet())) {
            Map<UUID, PartyInvite> map = pending.get(target);
            if (map == null) {
                continue;
            }
            for (UUID member : players) {
                map.remove(member);
            }
            if (map.isEmpty()) {
                pending.remove(target);
            }
        }
    }

    /**
     * Sends the prefix and invite line as legacy-coloured text, then clickable accept and deny
     * parts that run "/party accept" or "/party deny" with the inviter's name, each with hover
     * text.
     */
    private void sendInviteMessage(Player target, Player inviter) {
        String prefix = plugin.getConfig().getString("messages.prefix", "&eZenveFen &7");
        String inviteLine = plugin.getConfig().getString("messages.party-invite-received", "&a%player% invited you to a party.")
                .replace("%player%", inviter.getName());
        TextComponent component = new TextComponent(TextComponent.fromLegacyText(com.zenvefen.util.Text.color(prefix + inviteLine + " ")));
        TextComponent accept = new TextComponent(com.zenvefen.util.Text.color("&a[&a✔&a &aA&aC&aC&aE&aP&aT&a]"));
        accept.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/party accept " + inviter.getName()));
        accept.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(com.zenvefen.util.Text.color("&aClick to accept")).create()));
        TextComponent deny = new TextComponent(com.zenvefen.util.Text.color("&c[&c✖&c &cD&cE&cN&cY&c]"));
        deny.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/party deny " + inviter.getName()));
        deny.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(com.zenvefen.util.Text.color("&cClick to deny")).create()));
        component.addExtra(accept);
        component.addExtra(new TextComponent(" "));
        component.addExtra(deny);
        target.spigot().sendMessage(component);
    }

    /**
     * Offline members are skipped; nothing is queued for them.
     */
    private void broadcast(Party party, String message) {
        for (UUID member : party.getMembers()) {
            Player player = plugin.getServer().getPlayer(member);
            if (player != null && player.isOnline()) {
                plugin.sendMessage(player, message);
            }
        }
    }

    private String nameOf(UUID uuid) {
        Player player = plugin.getServer().getPlayer(uuid);
        // A member not found online is shown by their UUID string instead of a name.
        return player != null ? player.getName() : uuid.toString();
    }

    /**
     * Empties only the in-memory maps; social storage is not touched.
     */
    public void clearAll() {
        byMember.clear();
        pending.clear();
    }
}
