package com.zenvefen.listener;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.gui.QueueGui;
import com.zenvefen.manager.KitEditorSessionManager;
import com.zenvefen.model.Arena;
import com.zenvefen.model.DuelMatch;
import com.zenvefen.model.Gamemode;
import com.zenvefen.model.PartyMatch;
import com.zenvefen.util.TablistUtil;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent.RegainReason;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Feeds player events to the managers: joins and quits, deaths and respawns, the countdown
 * freeze, arena escapes, the spawn hotbar and the kit editor. The gamemode rule flags are
 * enforced here, since no manager reads them.
 */
public class PlayerListener implements Listener {
    private final ZenveFenPlugin plugin;

    public PlayerListener(ZenveFenPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // sendToSpawn ends with its own hotbar check, so the world check is only for players who
        // are not owed a return.
        if (plugin.getMatchManager().consumePendingReturn(player)) {
            plugin.getHotbarManager().sendToSpawn(player);
        } else {
            plugin.getHotbarManager().handleWorldUpdate(player);
        }
        // Running duels hide everyone else from their duelists, the newcomer included.
        plugin.getMatchManager().refreshAllVisibility();
    }

    /**
     * clearRuntimeState also drops a pending return, so the return is marked after it.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Read before the forfeits drop the state. Such a player is saved with a match kit or in
        // spectator mode, so the next join sends them to spawn.
        boolean inArena = plugin.getMatchManager().isInMatch(player)
                || plugin.getPartyMatchManager().isInMatch(player)
                || plugin.getSpectateManager().isSpectating(player);
        plugin.getMatchManager().forfeitOnQuit(player);
        plugin.getPartyMatchManager().forfeit(player);
        plugin.getMatchManager().clearRuntimeState(uuid);
        plugin.getPartyMatchManager().clearRuntimeState(uuid);
        plugin.getSpectateManager().clearRuntimeState(uuid);
        if (inArena) {
            plugin.getMatchManager().markPendingReturn(uuid);
        }
        plugin.getQueueManager().removePlayer(uuid);
        plugin.getDuelRequestManager().removeAllFor(player);
        plugin.getFriendManager().removeAllRequestsFor(player);
        plugin.getPartyManager().forceLeave(player);
        // Puts the real inventory back before the player is saved, instead of the red-pane mask
        // or the spawn hotbar.
        plugin.getKitEditorSessionManager().exit(player);
        plugin.getHotbarManager().restoreIfStored(player);
        TablistUtil.forget(uuid);
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        Gamemode gamemode = getMatchGamemode(player);
        if (gamemode != null && !gamemode.isLootDrops()) {
            event.getDrops().clear();
            event.setDroppedExp(0);
        }
        // Each manager ignores players who are not in one of its matches.
        plugin.getMatchManager().handleDeath(player);
        plugin.getPartyMatchManager().handleDeath(player);
    }

    /**
     * Rounds are fought only while the duel is ACTIVE, so no hit counts in the countdown, between
     * rounds or while the series ends.
     */
    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player player) {
            DuelMatch duel = plugin.getMatchManager().getMatch(player);
            if (duel != null && duel.getState() != DuelMatch.State.ACTIVE) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        // A defeated duelist respawns where they will spectate from. Null means nothing is pending.
        Location location = plugin.getMatchManager().consumePendingSpectator(event.getPlayer());
        if (location != null) {
            event.setRespawnLocation(location);
        }
    }

    /**
     * Frozen players keep their position but may look around. In an ACTIVE round a fighter who
     * leaves the arena region is handed to handleEscape, and a spectator is put back on the
     * arena's spectator spawn.
     */
    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location from = event.getFrom();
        Location to = event.getTo();
        if (plugin.getMatchManager().isFrozen(player) || plugin.getPartyMatchManager().isFrozen(player)) {
            if (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ()) {
                event.setTo(new Location(from.getWorld(), from.getX(), from.getY(), from.getZ(), to.getYaw(), to.getPitch()));
            }
            return;
        }
        DuelMatch duel = plugin.getMatchManager().getMatch(player);
        if (duel != null) {
            Arena arena = plugin.getArenaManager().getById(duel.getArenaId());
            if (duel.getState() == DuelMatch.State.ACTIVE && isOutside(arena, to)) {
                plugin.getMatchManager().handleEscape(player, arena);
            }
            return;
        }
        PartyMatch partyMatch = plugin.getPartyMatchManager().getMatch(player);
        if (partyMatch != null) {
            Arena arena = plugin.getArenaManager().getById(partyMatch.getArenaId());
            // Participants already out of the round spectate and may fly anywhere.
            if (partyMatch.getState() == PartyMatch.State.ACTIVE && partyMatch.getAlive().contains(player.getUniqueId())
                    && isOutside(arena, to)) {
                plugin.getPartyMatchManager().handleEscape(player, arena);
            }
            return;
        }
        String arenaId = plugin.getSpectateManager().getSpectatorArenaId(player);
        if (arenaId != null && isOutside(plugin.getArenaManager().getById(arenaId), to)) {
            Location spawn = plugin.getSpectateManager().getSpectatorSpawn(player);
            if (spawn != null) {
                event.setTo(spawn);
            }
        }
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        plugin.getHotbarManager().handleWorldUpdate(event.getPlayer());
    }

    /**
     * Using the spawn hotbar item opens the queue menu, after the same checks as QueueCommand.
     */
    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        if (!plugin.getHotbarManager().isHotbarItem(event.getItem())) {
            return;
        }
        event.setCancelled(true);
        Player player = event.getPlayer();
        if (!player.hasPermission("practice.queue")) {
            plugin.sendMessage(player, plugin.getConfig().getString("messages.no-permission"));
            return;
        }
        if (plugin.getConfig().getBoolean("features.parties.enabled", true)
                && plugin.getPartyManager().getParty(player.getUniqueId()) != null) {
            plugin.sendMessage(player, plugin.getConfig().getString("messages.party-queue-block", "&cYou cannot queue while in a party."));
            return;
        }
        new QueueGui(plugin, player).open();
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Gamemode gamemode = getMatchGamemode(player);
        if (gamemode == null) {
            return;
        }
        if (!gamemode.isBlockPlace()) {
            event.setCancelled(true);
            return;
        }
        // Recorded so that only-break-placed can tell these blocks from the arena's own.
        Location location = event.getBlock().getLocation();
        DuelMatch duel = plugin.getMatchManager().getMatch(player);
        if (duel != null) {
            plugin.getMatchManager().recordPlacedBlock(duel.getArenaId(), location);
        } else {
            plugin.getPartyMatchManager().recordPlacedBlock(plugin.getPartyMatchManager().getMatch(player).getArenaId(), location);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Gamemode gamemode = getMatchGamemode(player);
        if (gamemode == null || gamemode.isBlockBreak()) {
            return;
        }
        if (gamemode.isOnlyBreakPlaced() && isPlacedBlock(player, event.getBlock().getLocation())) {
            return;
        }
        event.setCancelled(true);
    }

    @EventHandler
    public void onRegainHealth(EntityRegainHealthEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // Only food and peaceful regeneration count as natural; potions and other sources still heal.
        RegainReason reason = event.getRegainReason();
        if (reason != RegainReason.SATIATED && reason != RegainReason.REGEN) {
            return;
        }
        Gamemode gamemode = getMatchGamemode(player);
        if (gamemode != null && !gamemode.isNaturalRegen()) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onFoodLevelChange(FoodLevelChangeEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // preparePlayer fills food and saturation once per round; this keeps the food bar full.
        Gamemode gamemode = getMatchGamemode(player);
        if (gamemode != null && gamemode.isFullSaturation()) {
            event.setFoodLevel(20);
        }
    }

    /**
     * Every kit editor click that redraws opens a new page instance, which closes the old one
     * first. The check therefore waits a tick and ends the session only when no editor page took
     * its place.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)
                || !KitEditorSessionManager.isKitEditorHolder(event.getInventory().getHolder())) {
            return;
        }
        plugin.getScheduler().runLaterAtEntity(player, 1L, () -> {
            // A quit in the meantime has already ended the session.
            if (plugin.getKitEditorSessionManager().isInSession(player)
                    && !KitEditorSessionManager.isKitEditorHolder(player.getOpenInventory().getTopInventory().getHolder())) {
                plugin.getKitEditorSessionManager().exit(player);
            }
        });
    }

    /**
     * The gamemode of the duel or party match the player is in, or null outside a match.
     */
    private Gamemode getMatchGamemode(Player player) {
        DuelMatch duel = plugin.getMatchManager().getMatch(player);
        if (duel != null) {
            return plugin.getGamemodeManager().getById(duel.getGamemodeId());
        }
        PartyMatch partyMatch = plugin.getPartyMatchManager().getMatch(player);
        return partyMatch != null ? plugin.getGamemodeManager().getById(partyMatch.getGamemodeId()) : null;
    }

    private boolean isPlacedBlock(Player player, Location location) {
        DuelMatch duel = plugin.getMatchManager().getMatch(player);
        if (duel != null) {
            return plugin.getMatchManager().isPlacedBlock(duel.getArenaId(), location);
        }
        PartyMatch partyMatch = plugin.getPartyMatchManager().getMatch(player);
        return partyMatch != null && plugin.getPartyMatchManager().isPlacedBlock(partyMatch.getArenaId(), location);
    }

    /**
     * Corners are inclusive block coordinates, and another world counts as outside. An arena
     * without both corners has no region, so nothing is outside it.
     */
    private boolean isOutside(Arena arena, Location location) {
        if (arena == null || arena.getCorner1() == null || arena.getCorner2() == null) {
            return false;
        }
        Location c1 = arena.getCorner1();
        Location c2 = arena.getCorner2();
        if (!location.getWorld().equals(c1.getWorld())) {
            return true;
        }
        int x = location.getBlockX();
        int y = location.getBlockY();
        int z = location.getBlockZ();
        return x < Math.min(c1.getBlockX(), c2.getBlockX()) || x > Math.max(c1.getBlockX(), c2.getBlockX())
                || y < Math.min(c1.getBlockY(), c2.getBlockY()) || y > Math.max(c1.getBlockY(), c2.getBlockY())
                || z < Math.min(c1.getBlockZ(), c2.getBlockZ()) || z > Math.max(c1.getBlockZ(), c2.getBlockZ());
    }
}
