/*
 * Moves players into spectator mode for a running duel and returns them to spawn afterwards.
 * previousMode marks who is spectating, and spectatorArena ties each spectator to an arena id used
 * for alerts, spawn lookup and bulk removal. spectate fills both maps first, then on the
 * spectator's entity scheduler clears the inventory, teleports and switches game mode, checking
 * one tick later that the switch held and rolling everything back if it did not. leave,
 * endSpectatorsForArena and clearRuntimeState each remove a player from both maps.
 */
package com.zenvefen.manager;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Arena;
import com.zenvefen.model.DuelMatch;
import com.zenvefen.util.TablistUtil;
import com.zenvefen.util.Text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SpectateManager {

    private final ZenveFenPlugin plugin;
    /**
     * A key here is what isSpectating tests.
     */
    private final Map<UUID, GameMode> previousMode = new HashMap<>();
    private final Map<UUID, String> spectatorArena = new HashMap<>();

    public SpectateManager(ZenveFenPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isSpectating(Player player) {
        return previousMode.containsKey(player.getUniqueId());
    }

    public void spectate(Player spectator, Player target) {
        // The target must be in a match whose arena has a spectator spawn; otherwise nothing is
        // recorded and only a message is sent.
        DuelMatch match = plugin.getMatchManager().getMatch(target);
        if (match == null) {
            plugin.sendMessage(spectator, "&cThat player is not in a duel.");
            return;
        }
        Arena arena = plugin.getArenaManager().getById(match.getArenaId());
        if (arena == null || arena.getSpectatorSpawn() == null) {
            plugin.sendMessage(spectator, "&cSpectator spawn not set.");
            return;
        }
        // Both maps are filled before the scheduled task runs, so the player already counts as
        // spectating (QueueManager refuses them) and the delayed check can tell whether leave ran
        // in between.
        previousMode.put(spectator.getUniqueId(), spectator.getGameMode());
        spectatorArena.put(spectator.getUniqueId(), arena.getId());

        plugin.getScheduler().runAtEntity(spectator, () -> {
            spectator.getInventory().clear();
            spectator.getInventory().setArmorContents(new ItemStack[4]);
            spectator.getInventory().setItemInOffHand(new ItemStack(Material.AIR));
            spectator.teleport(arena.getSpectatorSpawn());
            spectator.setGameMode(GameMode.SPECTATOR);
            // Verify a tick later that the game mode change was not blocked.
            plugin.getScheduler().runLaterAtEntity(spectator, 1L, () -> {
                // If the player left during the one-tick gap, the rollback and announcements are
                // skipped.
                if (!isSpectating(spectator)) {
                    return;
                }
                // Something reset the game mode, so the bookkeeping is undone and the player is
                // made visible and sent to spawn rather than left with a cleared inventory outside
                // spectator mode.
                if (spectator.getGameMode() != GameMode.SPECTATOR) {
                    previousMode.remove(spectator.getUniqueId());
                    spectatorArena.remove(spectator.getUniqueId());
                    spectator.setGameMode(GameMode.SURVIVAL);
                    spectator.setFlying(false);
                    spectator.setAllowFlight(false);
                    showToAll(spectator);
                    plugin.sendMessage(spectator, "&cYou cannot spectate the match.");
                    plugin.getHotbarManager().sendToSpawn(spectator);
                    return;
                }
                // Visibility refresh, alerts, the start message and the private tablist are
                // applied only once the mode change is confirmed.
                plugin.getMatchManager().refreshVisibilityForArena(arena.getId());
                broadcastSpectateAlert(arena.getId(), "&7&o" + spectator.getName() + " has started spectating");
                String msg = plugin.getConfig().getString("messages.spectate-start", "&aNow spectating &f%target%&a.");
                plugin.sendMessage(spectator, msg.replace("%target%", target.getName()));
                TablistUtil.enablePrivateTablist(spectator);
            });
        });
    }

    public void leave(Player player) {
        // Both maps are cleared before the null check, so a stray arena entry is dropped too.
        GameMode prev = previousMode.remove(player.getUniqueId());
        String arenaId = spectatorArena.remove(player.getUniqueId());
        if (prev == null) return;
        // Only the mode reset and spawn move go through the entity scheduler; visibility, alerts
        // and the message run straight away on the calling thread.
        plugin.getScheduler().runAtEntity(player, () -> {
            player.setGameMode(GameMode.SURVIVAL);
            player.setFlying(false);
            player.setAllowFlight(false);
            plugin.getHotbarManager().sendToSpawn(player);
        });
        showToAll(player);
        plugin.getMatchManager().refreshVisibilityForArena(arenaId);
        if (arenaId != null) {
            broadcastSpectateAlert(arenaId, "&7&o" + player.getName() + " has stopped spectating");
        }
        plugin.sendMessage(player, plugin.getConfig().getString("messages.spectate-end"));
        TablistUtil.disablePrivateTablist(player);
    }

    public void endSpectatorsForArena(String arenaId) {
        if (arenaId == null) {
            return;
        }
        // Loops over a copy because leave removes entries from spectatorArena, which would break
        // iteration of the live map. Offline spectators just have their state dropped.
        for (Map.Entry<UUID, String> entry : new HashMap<>(spectatorArena).entrySet()) {
            if (arenaId.equals(entry.getValue())) {
                Player player = plugin.getServer().getPlayer(entry.getKey());
                if (player != null) {
                    leave(player);
                } else {
                    previousMode.remove(entry.getKey());
                    spectatorArena.remove(entry.getKey());
                }
            }
        }
    }

    /**
     * Offline entries are skipped here but stay in the map.
     */
    public List<Player> getSpectatorsForArena(String arenaId) {
        List<Player> players = new ArrayList<>();
        if (arenaId == null) {
            return players;
        }
        for (Map.Entry<UUID, String> entry : spectatorArena.entrySet()) {
            if (!arenaId.equals(entry.getValue())) {
                continue;
            }
            Player p = plugin.getServer().getPlayer(entry.getKey());
            if (p != null && p.isOnline()) {
                players.add(p);
            }
        }
        return players;
    }

    public boolean isLegacySpectator(Player player) {
        return false;
    }

    /**
     * Drops the state without changing the player's mode, location or visibility, unlike leave.
     */
    public void clearRuntimeState(UUID playerId) {
        if (playerId == null) {
            return;
        }
        previousMode.remove(playerId);
        spectatorArena.remove(playerId);
    }

    /**
     * Null when the player is not spectating or the arena id no longer resolves.
     */
    public Location getSpectatorSpawn(Player spectator) {
        String arenaId = spectatorArena.get(spectator.getUniqueId());
        if (arenaId == null) {
            return null;
        }
        Arena arena = plugin.getArenaManager().getById(arenaId);
        return arena != null ? arena.getSpectatorSpawn() : null;
    }

    public String getSpectatorArenaId(Player spectator) {
        return spectatorArena.get(spectator.getUniqueId());
    }

    /**
     * Makes the spectator and every online player visible to each other again and turns off the
     * private tablist.
     */
    private void showToAll(Player spectator) {
        for (Player online : plugin.getServer().getOnlinePlayers()) {
            online.showPlayer(plugin, spectator);
            spectator.showPlayer(plugin, online);
        }
        TablistUtil.disablePrivateTablist(spectator);
    }

    private void broadcastSpectateAlert(String arenaId, String message) {
        // Both duelists and the arena's spectators are told once each; the Set removes duplicates.
        String msg = Text.color(message);
        Set<Player> recipients = new HashSet<>();
        // With no match on the arena, only its spectators are told.
        DuelMatch match = plugin.getMatchManager().getMatchByArena(arenaId);
        if (match != null) {
            Player p1 = plugin.getServer().getPlayer(match.getPlayer1());
            Player p2 = plugin.getServer().getPlayer(match.getPlayer2());
            if (p1 != null) {
                recipients.add(p1);
            }
            if (p2 != null) {
                recipients.add(p2);
            }
        }
        recipients.addAll(getSpectatorsForArena(arenaId));
        for (Player target : recipients) {
            target.sendMessage(msg);
        }
    }
}
