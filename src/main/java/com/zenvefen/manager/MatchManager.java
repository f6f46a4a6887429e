/*
 * Runs one-on-one duels as best-of series: startSeries registers one DuelMatch under both players'
 * UUIDs, handleDeath or a forfeit scores each round, and the series either loops through an arena
 * reset into the next round or ends by sending players to spawn and freeing the arena. The
 * timeline is driven by delayed tasks: start animation, preparation at 40 ticks, a countdown, then
 * startFight. A participant entering spectator mode or an arena spectator changes who can see
 * whom, and the private tablists follow. Per-player sets and maps are keyed by UUID and per-arena
 * sets by arena id, and every end path has to clear both.
 */
package com.zenvefen.manager;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Arena;
import com.zenvefen.model.DuelMatch;
import com.zenvefen.model.Gamemode;
import com.zenvefen.model.Kit;
import com.zenvefen.model.PrepotData;
import com.zenvefen.util.TablistUtil;
import com.zenvefen.util.Text;
import com.zenvefen.util.WorldEditAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class MatchManager {

    private final ZenveFenPlugin plugin;
    private final WorldEditAdapter worldEdit;

    /**
     * Both participants map to the same DuelMatch instance, so values() holds each match twice;
     * callers that walk matches copy the values into a HashSet first.
     */
    private final Map<UUID, DuelMatch> matches = new HashMap<>();
    /**
     * Players are added when they are placed at their spawn for a round, and removed by startFight
     * or by the end-of-match cleanup; other code reads this through isFrozen.
     */
    private final Set<UUID> frozen = new HashSet<>();
    /**
     * A one-shot flag per player: markPendingReturn sets it, consumePendingReturn clears it and
     * reports whether it was set, and a new series clears it for both players.
     */
    private final Set<UUID> pendingReturn = new HashSet<>();
    /**
     * Packed block coordinates (see packBlock) of blocks recorded through recordPlacedBlock,
     * grouped by arena id; the whole set for an arena is dropped at series start and on every
     * round or match reset.
     */
    private final Map<String, Set<Long>> placedBlocks = new HashMap<>();
    /**
     * The location a defeated player should spectate from; the value may be null when neither a
     * death location nor a spectator spawn exists, so a null from consumePendingSpectator does not
     * prove the key was absent.
     */
    private final Map<UUID, Location> pendingSpectator = new HashMap<>();
    /**
     * This class only reads and removes entries; visibility code treats a UUID in here the same as
     * a player in spectator mode.
     */
    private final Set<UUID> legacyDuelSpectators = new HashSet<>();
    /**
     * Arena ids whose current fight shows participant health in the tablist; added by startFight
     * when the gamemode enables it.
     */
    private final Set<String> healthDisplays = new HashSet<>();
    /**
     * Arena ids whose runHealthUpdateTick loop is already scheduled, so a second startFight in the
     * same series cannot start a second loop.
     */
    private final Set<String> activeHealthLoops = new HashSet<>();

    public MatchManager(ZenveFenPlugin plugin, WorldEditAdapter worldEdit) {
        this.plugin = plugin;
        this.worldEdit = worldEdit;
    }

    public boolean isInMatch(Player player) {
        return matches.containsKey(player.getUniqueId());
    }

    public DuelMatch getMatch(Player player) {
        return matches.get(player.getUniqueId());
    }

    /**
     * Returns the first match found on that arena, or null for a null id or no match.
     */
    public DuelMatch getMatchByArena(String arenaId) {
        if (arenaId == null) {
            return null;
        }
        // Scans a snapshot copy, which also collapses the two entries per match into one.
        for (DuelMatch match : new HashSet<>(matches.values())) {
            if (arenaId.equals(match.getArenaId())) {
                return match;
            }
        }
        return null;
    }

    public boolean isFrozen(Player player) {
        return frozen.contains(player.getUniqueId());
    }

    public boolean isLegacyDuelSpectator(Player player) {
        return legacyDuelSpectators.contains(player.getUniqueId());
    }

    public void startSeries(Gamemode gamemode, Arena arena, Player p1, Player p2, int rounds) {
        startSeries(gamemode, arena, p1, p2, rounds, false);
    }

    /**
     * Tick 0 shows the start animation (with two seconds of blindness) to both players; at tick 40
     * each still-matched player leaves the kit editor, gets their stored hotbar back, is prepared
     * at their spawn, blinded again and frozen, and the countdown starts; at tick 45 visibility is
     * reapplied. Each delayed task checks isInMatch, so a forfeit or quit during the two-second
     * wait skips that player's preparation.
     */
    public void startSeries(Gamemode gamemode, Arena arena, Player p1, Player p2, int rounds, boolean fromQueue) {
        plugin.getQueueManager().removePlayer(p1.getUniqueId());
        plugin.getQueueManager().removePlayer(p2.getUniqueId());
        arena.setInUse(true);

        // Rounds are clamped to at least one, so 0 or a negative count still yields a single-round
        // series.
        DuelMatch match = new DuelMatch(p1.getUniqueId(), p2.getUniqueId(), arena.getId(), gamemode.getId(), Math.max(1, rounds));
        matches.put(p1.getUniqueId(), match);
        matches.put(p2.getUniqueId(), match);
        // Drops placed-block records left from an earlier match on this arena before new ones are
        // recorded.
        placedBlocks.remove(arena.getId());
        pendingReturn.remove(p1.getUniqueId());
        pendingReturn.remove(p2.getUniqueId());

        // Applied now so both players already see only each other during the animation, then again
        // at tick 45 once the teleports of tick 40 have run.
        applyDuelVisibility(match);

        String title = fromQueue ? "&6Match Found" : "&6Duel Accepted!";
        runStartAnimation(p1, title);
        runStartAnimation(p2, title);

        plugin.getScheduler().runLaterAtEntity(p1, 40L, () -> {
            if (!isInMatch(p1)) {
                return;
            }
            plugin.getKitEditorSessionManager().exit(p1);
            plugin.getHotbarManager().restoreIfStored(p1);
            preparePlayer(p1, arena.getSpawn1(), gamemode);
            applyPostTeleportBlindness(p1);
            frozen.add(p1.getUniqueId());
            legacyDuelSpectators.remove(p1.getUniqueId());
        });
        plugin.getScheduler().runLaterAtEntity(p2, 40L, () -> {
            if (!isInMatch(p2)) {
                return;
            }
            plugin.getKitEditorSessionManager().exit(p2);
            plugin.getHotbarManager().restoreIfStored(p2);
            preparePlayer(p2, arena.getSpawn2(), gamemode);
            applyPostTeleportBlindness(p2);
            frozen.add(p2.getUniqueId());
            legacyDuelSpectators.remove(p2.getUniqueId());
        });

        // The countdown is scheduled against p1 only; it reaches p2 through the per-player tasks
        // that startCountdown schedules itself.
        plugin.getScheduler().runLaterAtEntity(p1, 40L, () -> startCountdown(match, gamemode, p1, p2));
        plugin.getScheduler().runLaterAtEntity(p1, 45L, () -> applyDuelVisibility(match));
    }

    /**
     * The world must be non-null, but only x, y and z go into the key, so the arena id is what
     * separates worlds.
     */
    public void recordPlacedBlock(String arenaId, Location location) {
        if (arenaId == null || location == null || location.getWorld() == null) {
            return;
        }
        placedBlocks.computeIfAbsent(arenaId, key -> new HashSet<>()).add(blockKey(location));
    }

    /**
     * False for null input, an unloaded world, an arena with no records, or a position that was
     * never recorded.
     */
    public boolean isPlacedBlock(String arenaId, Location location) {
        if (arenaId == null || location == null || location.getWorld() == null) {
            return false;
        }
        Set<Long> set = placedBlocks.get(arenaId);
        if (set == null) {
            return false;
        }
        return set.contains(blockKey(location));
    }

    public void clearPlacedBlocks(String arenaId) {
        if (arenaId != null) {
            placedBlocks.remove(arenaId);
        }
    }

    /**
     * Teleports only when a spawn is given; startNextRound passes null when there is no arena, so
     * the player is reset where they stand. The kit is applied last, after effects, fire, health,
     * food and game mode have been reset.
     */
    private void preparePlayer(Player player, Location spawn, Gamemode gamemode) {
        if (spawn != null) {
            player.teleport(spawn);
        }
        player.getActivePotionEffects().forEach(effect -> player.removePotionEffect(effect.getType()));
        player.setFireTicks(0);
        player.setHealth(player.getMaxHealth());
        player.setFoodLevel(20);
        // Saturation is either full (20) or empty (0) depending on the gamemode flag, with food
        // always at 20.
        player.setSaturation(gamemode.isFullSaturation() ? 20f : 0f);
        player.setGameMode(GameMode.SURVIVAL);

        Kit kit = plugin.getPlayerKitManager().resolveKit(player, gamemode);
        if (kit != null) {
            kit.apply(player);
        }
    }

    /**
     * Schedules one title and sound per second for each player, counting down, then startFight.
     * With seconds = 5: the title 5 shows at delay 0, 4 at 20, 3 at 40, 2 at 60, 1 at 80, and the
     * fight starts at 100 ticks. With seconds = 0 the loop does not run and startFight is
     * scheduled with delay 0.
     */
    private void startCountdown(DuelMatch match, Gamemode gamemode, Player p1, Player p2) {
        int seconds = plugin.getConfig().getInt("countdown.seconds", 5);
        Sound sound;
        try {
            // An unknown sound name in the config throws IllegalArgumentException from valueOf and
            // falls back to the default click.
            sound = Sound.valueOf(plugin.getConfig().getString("countdown.sound", "UI_BUTTON_CLICK"));
        } catch (IllegalArgumentException ex) {
            sound = Sound.UI_BUTTON_CLICK;
        }
        float volume = (float) plugin.getConfig().getDouble("countdown.volume", 1.0);
        float pitch = (float) plugin.getConfig().getDouble("countdown.pitch", 1.0);

        Sound finalSound = sound;
        for (int i = seconds; i >= 1; i--) {
            int delay = (seconds - i) * 20;
            final int count = i;
            // Each tick checks its own player, so a player who left the match stops getting titles
            // while the other keeps them.
            plugin.getScheduler().runLaterAtEntity(p1, delay, () -> {
                if (!isInMatch(p1)) {
                    return;
                }
                p1.sendTitle(Text.color("&e" + count), "", 0, 20, 0);
                p1.playSound(p1.getLocation(), finalSound, volume, pitch);
            });
            plugin.getScheduler().runLaterAtEntity(p2, delay, () -> {
                if (!isInMatch(p2)) {
                    return;
                }
                p2.sendTitle(Text.color("&e" + count), "", 0, 20, 0);
                p2.playSound(p2.getLocation(), finalSound, volume, pitch);
            });
        }
        // Delay is seconds * 20 ticks, one tick after the last countdown title's slot ends; it is
        // scheduled against p1 only.
        plugin.getScheduler().runLaterAtEntity(p1, seconds * 20L, () -> startFight(match, gamemode, p1, p2));
    }

    /**
     * Only a match still in COUNTDOWN starts; if a forfeit set ENDING during the countdown, this
     * returns and the players stay frozen until the end-of-match cleanup removes them.
     */
    private void startFight(DuelMatch match, Gamemode gamemode, Player p1, Player p2) {
        if (match.getState() != DuelMatch.State.COUNTDOWN) {
            return;
        }
        // Unfreezing and setting ACTIVE happen before the titles and prepot effects, so players
        // can act from the moment they see the fight title.
        frozen.remove(p1.getUniqueId());
        frozen.remove(p2.getUniqueId());
        match.setState(DuelMatch.State.ACTIVE);

        String startMsg = plugin.getConfig().getString("messages.duel-start", "&aFight!");
        p1.sendTitle(Text.color(startMsg), "", 0, 40, 10);
        p2.sendTitle(Text.color(startMsg), "", 0, 40, 10);
        p1.playSound(p1.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0f, 1.0f);
        p2.playSound(p2.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0f, 1.0f);

        playPrepotEffects(p1, gamemode);
        playPrepotEffects(p2, gamemode);

        // Registers the arena for health display and starts the refresh loop; scheduleHealthUpdate
        // ignores the call when a loop is already running.
        if (gamemode.isHealthDisplay()) {
            healthDisplays.add(match.getArenaId());
            scheduleHealthUpdate(match.getArenaId());
        }
    }

    /**
     * Returns true when at least one effect was added. Effects are skipped when disabled, when the
     * duration is zero or negative, or when the key is not a known effect in the minecraft
     * namespace.
     */
    private boolean applyPrepots(Player player, Gamemode gamemode) {
        if (!gamemode.isPrepotEnabled()) {
            return false;
        }
        boolean applied = false;
        for (Map.Entry<String, PrepotData> entry : gamemode.getPrepotEffects().entrySet()) {
            PrepotData data = entry.getValue();
            if (!data.isEnabled() || data.getDurationSeconds() <= 0) {
                continue;
            }
            // Keys are plain names looked up as minecraft:<key>; a key already carrying a
            // namespace, or a misspelled one, resolves to null and is skipped.
            PotionEffectType type = PotionEffectType.getByKey(NamespacedKey.minecraft(entry.getKey()));
            if (type == null) {
                continue;
            }
            // Duration is converted from seconds to ticks, e.g. 30 s becomes 600 ticks; the three
            // true flags make the effect ambient with particles and an icon.
            player.addPotionEffect(new PotionEffect(type, data.getDurationSeconds() * 20, data.getAmplifier(), true, true, true));
            applied = true;
        }
        return applied;
    }

    /**
     * The splash sound plays only when applyPrepots actually added an effect.
     */
    private void playPrepotEffects(Player player, Gamemode gamemode) {
        boolean applied = applyPrepots(player, gamemode);
        if (applied) {
            player.playSound(player.getLocation(), Sound.ENTITY_SPLASH_POTION_BREAK, 1.0f, 1.0f);
        }
    }

    /**
     * Looks up the opponent by the other UUID in the match; if the opponent is offline the match
     * ends with no winner, otherwise the round is scored with the death location kept for
     * spectating.
     */
    public void handleDeath(Player dead) {
        DuelMatch match = matches.get(dead.getUniqueId());
        if (match == null) {
            return;
        }
        Location deathLoc = dead.getLocation();
        // match.getPlayer1() is compared with the dead player's UUID; if it matches the opponent
        // is player 2, otherwise player 1.
        Player winner = plugin.getServer().getPlayer(match.getPlayer1().equals(dead.getUniqueId()) ? match.getPlayer2() : match.getPlayer1());
        if (winner == null) {
            endMatchWithoutWinner(match, dead, deathLoc);
            return;
        }
        handleRoundEnd(winner, dead, false, deathLoc);
    }

    /**
     * Same opponent lookup as handleDeath, but passes no death location and ends the whole series
     * through handleForfeitMatch instead of scoring one round.
     */
    public void forfeit(Player player) {
        DuelMatch match = matches.get(player.getUniqueId());
        if (match == null) {
            return;
        }
        Player winner = plugin.getServer().getPlayer(match.getPlayer1().equals(player.getUniqueId()) ? match.getPlayer2() : match.getPlayer1());
        if (winner == null) {
            endMatchWithoutWinner(match, player, null);
            return;
        }
        handleForfeitMatch(winner, player);
    }

    /**
     * Ends the series at once, whatever the score: ENDING is set first so a second forfeit or
     * death is ignored, the winner gets one point for the score line, the loser goes to spectate
     * from the arena's spectator spawn, and finishMatch runs after 100 ticks.
     */
    private void handleForfeitMatch(Player winner, Player loser) {
        DuelMatch match = matches.get(winner.getUniqueId());
        if (match == null || match.getState() == DuelMatch.State.ENDING) {
            return;
        }
        match.setState(DuelMatch.State.ENDING);
        if (match.isRed(winner.getUniqueId())) {
            match.incrementRedScore();
        } else {
            match.incrementBlueScore();
        }
        String winTitle = plugin.getConfig().getString("messages.duel-win-title");
        String loseTitle = plugin.getConfig().getString("messages.duel-lose-title");
        String scoreLine = "&c" + match.getRedScore() + " &7- &9" + match.getBlueScore();
        winner.sendTitle(Text.color(winTitle), Text.color(scoreLine), 10, 60, 10);
        loser.sendTitle(Text.color(loseTitle), Text.color(scoreLine), 10, 60, 10);
        playEndSounds(winner, loser);
        plugin.sendMessage(loser, plugin.getConfig().getString("messages.duel-forfeit"));

        Arena arena = plugin.getArenaManager().getById(match.getArenaId());
        // A forfeit has no death location, so the spectator spawn is used, or null when there is
        // no arena.
        pendingSpectator.put(loser.getUniqueId(), arena != null ? arena.getSpectatorSpawn() : null);
        playDefeatEffects(loser, arena, null);
        // Both are sent back after 100 ticks (5 s).
        plugin.getScheduler().runLaterAtEntity(winner, 100L, () -> finishMatch(winner, loser, arena, match));
    }

    /**
     * Unlike the other end paths, per-player state for both players, the health loop flag and
     * visibility are cleared at once. An online winner gets the win title and is sent back 100
     * ticks later through finishMatchWinnerOnly; with both players offline the arena cleanup runs
     * at once.
     */
    public void forfeitOnQuit(Player quitter) {
        DuelMatch match = matches.get(quitter.getUniqueId());
        if (match == null || match.getState() == DuelMatch.State.ENDING) {
            return;
        }

        UUID winnerId = match.getPlayer1().equals(quitter.getUniqueId()) ? match.getPlayer2() : match.getPlayer1();
        Player winner = plugin.getServer().getPlayer(winnerId);
        Arena arena = plugin.getArenaManager().getById(match.getArenaId());

        // ENDING is set before anything else so a later call for the same match returns at the
        // check above.
        match.setState(DuelMatch.State.ENDING);
        if (match.isRed(winnerId)) {
            match.incrementRedScore();
        } else {
            match.incrementBlueScore();
        }

        // Removing both match entries now means isInMatch is already false for the winner during
        // the 100-tick wait.
        matches.remove(quitter.getUniqueId());
        matches.remove(winnerId);
        frozen.remove(quitter.getUniqueId());
        frozen.remove(winnerId);
        pendingSpectator.remove(quitter.getUniqueId());
        pendingSpectator.remove(winnerId);
        activeHealthLoops.remove(match.getArenaId());
        restoreVisibility(match);

        if (winner != null) {
            String winTitle = plugin.getConfig().getString("messages.duel-win-title");
            String scoreLine = "&c" + match.getRedScore() + " &7- &9" + match.getBlueScore();
            winner.sendTitle(Text.color(winTitle), Text.color(scoreLine), 10, 60, 10);
            playVictorySound(winner);
            plugin.getScheduler().runLaterAtEntity(winner, 100L, () -> finishMatchWinnerOnly(winner, arena, match));
        } else {
            finishMatchWinnerOnly(null, arena, match);
        }
    }

    /**
     * Adds the UUID even when the player has no match; the flag lives until consumed or until a
     * series starts for that player.
     */
    public void markPendingReturn(UUID uuid) {
        pendingReturn.add(uuid);
    }

    /**
     * Returns true only the first time after markPendingReturn; a second call returns false.
     */
    public boolean consumePendingReturn(Player player) {
        return pendingReturn.remove(player.getUniqueId());
    }

    /**
     * Removes and returns the stored spectate location, so a second call for the same player
     * returns null.
     */
    public Location consumePendingSpectator(Player player) {
        return pendingSpectator.remove(player.getUniqueId());
    }

    /**
     * Clears only the per-player collections for this UUID; the other participant's match entry
     * and the arena's placed blocks and health flags are left as they are.
     */
    public void clearRuntimeState(UUID playerId) {
        if (playerId == null) {
            return;
        }
        matches.remove(playerId);
        frozen.remove(playerId);
        pendingReturn.remove(playerId);
        pendingSpectator.remove(playerId);
        legacyDuelSpectators.remove(playerId);
    }

    /**
     * Scores one round for the winner, shows both titles with the red-blue score line, sends the
     * loser to spectate, and then either ends the series after 100 ticks once either side reaches
     * getRequiredWins, or resets for the next round. handleDeath always passes forfeit as false.
     */
    private void handleRoundEnd(Player winner, Player loser, boolean forfeit, Location deathLoc) {
        DuelMatch match = matches.get(winner.getUniqueId());
        if (match == null || match.getState() == DuelMatch.State.ENDING) {
            return;
        }
        if (match.isRed(winner.getUniqueId())) {
            match.incrementRedScore();
        } else {
            match.incrementBlueScore();
        }

        String winTitle = plugin.getConfig().getString("messages.duel-win-title");
        String loseTitle = plugin.getConfig().getString("messages.duel-lose-title");
        String scoreLine = "&c" + match.getRedScore() + " &7- &9" + match.getBlueScore();
        winner.sendTitle(Text.color(winTitle), Text.color(scoreLine), 10, 60, 10);
        loser.sendTitle(Text.color(loseTitle), Text.color(scoreLine), 10, 60, 10);
        playEndSounds(winner, loser);

        if (forfeit) {
            plugin.sendMessage(loser, plugin.getConfig().getString("messages.duel-forfeit"));
        }

        Arena arena = plugin.getArenaManager().getById(match.getArenaId());
        // The loser spectates from the death location when known, else from the arena's spectator
        // spawn, else from nowhere (null).
        pendingSpectator.put(loser.getUniqueId(), deathLoc != null ? deathLoc : (arena != null ? arena.getSpectatorSpawn() : null));
        playDefeatEffects(loser, arena, deathLoc);

        // The check follows the increment, so the winning point itself can end the series.
        if (match.getRedScore() >= match.getRequiredWins() || match.getBlueScore() >= match.getRequiredWins()) {
            match.setState(DuelMatch.State.ENDING);
            plugin.getScheduler().runLaterAtEntity(winner, 100L, () -> finishMatch(winner, loser, arena, match));
            return;
        }

        // Setting COUNTDOWN here lets the startFight after the next countdown pass its state
        // check.
        match.setState(DuelMatch.State.COUNTDOWN);
        if (arena != null) {
            // With an arena, placed blocks and entities are cleared and the snapshot optionally
            // restored before startNextRound; without one the next round simply waits 60 ticks.
            scheduleRoundReset(arena, () -> startNextRound(match, arena));
        } else {
            plugin.getScheduler().runLaterAtEntity(winner, 60L, () -> startNextRound(match, arena));
        }
    }

    /**
     * Starts the next round by taking both players out of spectator mode and showing the
     * animation, then after 40 ticks restores the snapshot when regeneration is on and WorldEdit
     * is available, and runs startRound.
     */
    private void startNextRound(DuelMatch match, Arena arena) {
        Player p1 = plugin.getServer().getPlayer(match.getPlayer1());
        Player p2 = plugin.getServer().getPlayer(match.getPlayer2());
        // An offline player or an unknown gamemode id stops here without touching the match, which
        // stays in COUNTDOWN.
        if (p1 == null || p2 == null) {
            return;
        }
        Gamemode gamemode = plugin.getGamemodeManager().getById(match.getGamemodeId());
        if (gamemode == null) {
            return;
        }
        legacyDuelSpectators.remove(p1.getUniqueId());
        legacyDuelSpectators.remove(p2.getUniqueId());
        resetPlayerFromSpectator(p1);
        resetPlayerFromSpectator(p2);

        runStartAnimation(p1, "&6Next Match...");
        runStartAnimation(p2, "&6Next Match...");

        // Checks both players are still matched at run time, since a quit during the 40-tick wait
        // ends the match; it then freezes, prepares and blinds both, and starts a fresh countdown
        // before reapplying visibility.
        Runnable startRound = () -> {
            if (!isInMatch(p1) || !isInMatch(p2)) {
                return;
            }
            // Without an arena the round is played where the players are.
            if (arena != null) {
                clearArenaEntities(arena);
            }
            frozen.add(p1.getUniqueId());
            frozen.add(p2.getUniqueId());
            legacyDuelSpectators.remove(p1.getUniqueId());
            legacyDuelSpectators.remove(p2.getUniqueId());
            preparePlayer(p1, arena != null ? arena.getSpawn1() : null, gamemode);
            preparePlayer(p2, arena != null ? arena.getSpawn2() : null, gamemode);
            applyPostTeleportBlindness(p1);
            applyPostTeleportBlindness(p2);
            startCountdown(match, gamemode, p1, p2);
            applyDuelVisibility(match);
        };

        // The restore runs on the region scheduler at corner 1, or at spawn 1 when there is no
        // corner 1, and startRound runs inside that same task; if neither location exists
        // startRound runs directly.
        plugin.getScheduler().runLaterAtEntity(p1, 40L, () -> {
            if (arena != null && worldEdit.isAvailable()
                    && plugin.getConfig().getBoolean("arena.regenerateAfterDuel", true)) {
                Location region = arena.getCorner1() != null ? arena.getCorner1() : arena.getSpawn1();
                if (region != null) {
                    plugin.getScheduler().runAtLocation(region, () -> {
                        worldEdit.restoreSnapshot(arena);
                        startRound.run();
                    });
                    return;
                }
            }
            startRound.run();
        });
    }

    /**
     * Runs on the player's scheduler: removes flight, forces survival, and via showToAll makes the
     * player visible to everyone and clears their private tablist until applyDuelVisibility sets
     * it up again.
     */
    private void resetPlayerFromSpectator(Player player) {
        plugin.getScheduler().runAtEntity(player, () -> {
            player.setAllowFlight(false);
            player.setFlying(false);
            if (player.getGameMode() != GameMode.SURVIVAL) {
                player.setGameMode(GameMode.SURVIVAL);
            }
            showToAll(player);
        });
    }

    /**
     * Shows the title for 40 ticks with a 10-tick fade-out, adds two seconds of blindness, and
     * plays the configured sound, falling back to the evoker sound when the config names an
     * unknown sound.
     */
    private void runStartAnimation(Player player, String title) {
        plugin.getScheduler().runAtEntity(player, () -> {
            player.sendTitle(Text.color(title), "", 0, 40, 10);
            applyStartBlindness(player);
            Sound sound;
            try {
                sound = Sound.valueOf(plugin.getConfig().getString("startAnimation.sound", "ENTITY_EVOKER_PREPARE_ATTACK"));
            } catch (IllegalArgumentException ex) {
                sound = Sound.ENTITY_EVOKER_PREPARE_ATTACK;
            }
            float volume = (float) plugin.getConfig().getDouble("startAnimation.volume", 1.0);
            float pitch = (float) plugin.getConfig().getDouble("startAnimation.pitch", 1.0);
            player.playSound(player.getLocation(), sound, volume, pitch);
        });
    }

    /**
     * Blindness for 40 ticks (two seconds) at amplifier 1, ambient with no particles and no icon;
     * it covers the 40-tick wait before the teleport.
     */
    private void applyStartBlindness(Player player) {
        player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 40, 1, true, false, false));
    }

    /**
     * Same two-second blindness as the start animation, applied after the teleport so the first
     * view of the spawn is hidden.
     */
    private void applyPostTeleportBlindness(Player player) {
        player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 40, 1, true, false, false));
    }

    /**
     * Clears placed blocks and entities at once, then calls afterReset one tick later on the
     * global scheduler, either directly or after restoring the snapshot on the arena region's
     * scheduler.
     */
    private void scheduleRoundReset(Arena arena, Runnable afterReset) {
        clearPlacedBlocks(arena.getId());
        clearArenaEntities(arena);

        // Any of regeneration being off or WorldEdit being unavailable skips the restore.
        if (!plugin.getConfig().getBoolean("arena.regenerateAfterDuel", true) || !worldEdit.isAvailable() || arena == null) {
            plugin.getScheduler().runLaterGlobal(1L, afterReset);
            return;
        }

        Location region = arena.getCorner1() != null ? arena.getCorner1() : arena.getSpawn1();
        if (region != null) {
            // afterReset is scheduled from inside the region task, so it runs only after
            // restoreSnapshot has returned.
            plugin.getScheduler().runAtLocation(region, () -> {
                worldEdit.restoreSnapshot(arena);
                plugin.getScheduler().runLaterGlobal(1L, afterReset);
            });
            return;
        }

        plugin.getScheduler().runLaterGlobal(1L, afterReset);
    }

    /**
     * Victory and defeat sounds are read separately from the config, each falling back to its
     * default on an unknown name; volume and pitch default to 1.0.
     */
    private void playEndSounds(Player winner, Player loser) {
        Sound victory;
        try {
            victory = Sound.valueOf(plugin.getConfig().getString("duel.endVictorySound", "UI_TOAST_CHALLENGE_COMPLETE"));
        } catch (IllegalArgumentException ex) {
            victory = Sound.UI_TOAST_CHALLENGE_COMPLETE;
        }
        Sound defeat;
        try {
            defeat = Sound.valueOf(plugin.getConfig().getString("duel.endDefeatSound", "ENTITY_WARDEN_DEATH"));
        } catch (IllegalArgumentException ex) {
            defeat = Sound.ENTITY_WARDEN_DEATH;
        }
        float vVolume = (float) plugin.getConfig().getDouble("duel.endVictoryVolume", 1.0);
        float vPitch = (float) plugin.getConfig().getDouble("duel.endVictoryPitch", 1.0);
        float dVolume = (float) plugin.getConfig().getDouble("duel.endDefeatVolume", 1.0);
        float dPitch = (float) plugin.getConfig().getDouble("duel.endDefeatPitch", 1.0);

        winner.playSound(winner.getLocation(), victory, vVolume, vPitch);
        loser.playSound(loser.getLocation(), defeat, dVolume, dPitch);
    }

    /**
     * Victory half of playEndSounds, used when the loser has already quit.
     */
    private void playVictorySound(Player winner) {
        Sound victory;
        try {
            victory = Sound.valueOf(plugin.getConfig().getString("duel.endVictorySound", "UI_TOAST_CHALLENGE_COMPLETE"));
        } catch (IllegalArgumentException ex) {
            victory = Sound.UI_TOAST_CHALLENGE_COMPLETE;
        }
        float vVolume = (float) plugin.getConfig().getDouble("duel.endVictoryVolume", 1.0);
        float vPitch = (float) plugin.getConfig().getDouble("duel.endVictoryPitch", 1.0);
        winner.playSound(winner.getLocation(), victory, vVolume, vPitch);
    }

    /**
     * One tick later forces a respawn, ignoring any exception when the player is not dead, as
     * after a forfeit; one more tick later switches to spectator mode, teleports, plays the defeat
     * sound and lists the loser as a spectator in both participants' tablists. If the game mode
     * did not change, the pending spectate location is dropped and the player is sent to spawn
     * instead.
     */
    private void playDefeatEffects(Player loser, Arena arena, Location deathLoc) {
        Sound sound;
        try {
            sound = Sound.valueOf(plugin.getConfig().getString("duel.defeatSound", "ENTITY_PLAYER_HURT"));
        } catch (IllegalArgumentException ex) {
            sound = Sound.ENTITY_PLAYER_HURT;
        }
        float volume = (float) plugin.getConfig().getDouble("duel.defeatVolume", 1.0);
        float pitch = (float) plugin.getConfig().getDouble("duel.defeatPitch", 1.0);
        // Same choice as the pendingSpectator entry: death location, else spectator spawn, else
        // stay in place.
        Location targetLoc = deathLoc != null ? deathLoc : (arena != null ? arena.getSpectatorSpawn() : null);

        Sound finalSound = sound;
        plugin.getScheduler().runLaterAtEntity(loser, 1L, () -> {
            try {
                loser.spigot().respawn();
            } catch (Exception ignored) {
                // ignore
            }
            // The second one-tick delay lets the respawn finish, so the game mode, teleport and
            // sound are applied to the respawned player.
            plugin.getScheduler().runLaterAtEntity(loser, 1L, () -> {
                loser.setGameMode(GameMode.SPECTATOR);
                if (targetLoc != null) {
                    loser.teleport(targetLoc);
                }
                loser.playSound(loser.getLocation(), finalSound, volume, pitch);
                DuelMatch match = matches.get(loser.getUniqueId());
                if (match != null) {
                    Player p1 = plugin.getServer().getPlayer(match.getPlayer1());
                    Player p2 = plugin.getServer().getPlayer(match.getPlayer2());
                    List<Player> spec = new ArrayList<>();
                    // Rechecks the game mode, so the tablist lists the loser only when the switch
                    // to spectator took effect.
                    if (loser.getGameMode() == GameMode.SPECTATOR) {
                        spec.add(loser);
                    }
                    if (p1 != null) {
                        TablistUtil.updateSpectators(p1, spec);
                    }
                    if (p2 != null) {
                        TablistUtil.updateSpectators(p2, spec);
                    }
                }
                if (loser.getGameMode() != GameMode.SPECTATOR) {
                    pendingSpectator.remove(loser.getUniqueId());
                    plugin.sendMessage(loser, "&cYou cannot spectate the match.");
                    plugin.getHotbarManager().sendToSpawn(loser);
                }
            });
        });
    }

    /**
     * Clears every per-player and per-arena entry for both players, makes both visible to
     * everyone, restores their tablists, sends both to spawn and ends the arena's spectators, then
     * frees the arena.
     */
    private void finishMatch(Player winner, Player loser, Arena arena, DuelMatch match) {
        matches.remove(winner.getUniqueId());
        matches.remove(loser.getUniqueId());
        frozen.remove(winner.getUniqueId());
        frozen.remove(loser.getUniqueId());
        legacyDuelSpectators.remove(winner.getUniqueId());
        legacyDuelSpectators.remove(loser.getUniqueId());
        healthDisplays.remove(match.getArenaId());
        activeHealthLoops.remove(match.getArenaId());
        pendingSpectator.remove(winner.getUniqueId());
        pendingSpectator.remove(loser.getUniqueId());

        showToAll(winner);
        showToAll(loser);
        restoreVisibility(match);

        plugin.getHotbarManager().sendToSpawn(winner);
        plugin.getHotbarManager().sendToSpawn(loser);
        // Arena spectators are ended before the arena reset starts.
        if (arena != null) {
            plugin.getSpectateManager().endSpectatorsForArena(arena.getId());
        }

        // With regeneration off, placed blocks and entities are cleared and the arena freed at
        // once, without restoring.
        if (!plugin.getConfig().getBoolean("arena.regenerateAfterDuel", true)) {
            if (arena != null) {
                clearPlacedBlocks(arena.getId());
                clearArenaEntities(arena);
                arena.setInUse(false);
            }
            return;
        }
        // setInUse(false) runs inside the region task after restoreSnapshot; a failed restore is
        // only logged and the arena is still freed. When WorldEdit is unavailable or no region
        // location exists, the plain clear below runs instead.
        if (arena != null && worldEdit.isAvailable()) {
            Location region = arena.getCorner1() != null ? arena.getCorner1() : arena.getSpawn1();
            if (region != null) {
            plugin.getScheduler().runAtLocation(region, () -> {
                boolean restored = worldEdit.restoreSnapshot(arena);
                if (!restored) {
                    plugin.getLogger().warning("Failed to restore arena snapshot for " + arena.getId());
                }
                clearPlacedBlocks(arena.getId());
                clearArenaEntities(arena);
                arena.setInUse(false);
            });
            return;
            }
        }
        if (arena != null) {
            clearPlacedBlocks(arena.getId());
            clearArenaEntities(arena);
            arena.setInUse(false);
        }
    }

    /**
     * Ends a match whose loser quit: the per-player entries were already removed by forfeitOnQuit,
     * so only the health flags and the online winner's tablist and spawn are handled here before
     * the same arena reset as finishMatch.
     */
    private void finishMatchWinnerOnly(Player winner, Arena arena, DuelMatch match) {
        healthDisplays.remove(match.getArenaId());
        activeHealthLoops.remove(match.getArenaId());
        // A null winner means both players were offline, so only the arena side runs.
        if (winner != null) {
            TablistUtil.clearHealth(winner);
            TablistUtil.disablePrivateTablist(winner);
            plugin.getHotbarManager().sendToSpawn(winner);
        }
        if (arena != null) {
            plugin.getSpectateManager().endSpectatorsForArena(arena.getId());
        }

        if (!plugin.getConfig().getBoolean("arena.regenerateAfterDuel", true)) {
            if (arena != null) {
                clearPlacedBlocks(arena.getId());
                clearArenaEntities(arena);
                arena.setInUse(false);
            }
            return;
        }
        if (arena != null && worldEdit.isAvailable()) {
            Location region = arena.getCorner1() != null ? arena.getCorner1() : arena.getSpawn1();
            if (region != null) {
                plugin.getScheduler().runAtLocation(region, () -> {
                    boolean restored = worldEdit.restoreSnapshot(arena);
                    if (!restored) {
                        plugin.getLogger().warning("Failed to restore arena snapshot for " + arena.getId());
                    }
                    clearPlacedBlocks(arena.getId());
                    clearArenaEntities(arena);
                    arena.setInUse(false);
                });
                return;
            }
        }
        if (arena != null) {
            clearPlacedBlocks(arena.getId());
            clearArenaEntities(arena);
            arena.setInUse(false);
        }
    }

    /**
     * Ends a match whose opponent is offline: no score changes, the match is marked ENDING, the
     * loser spectates as in a normal round, and after 100 ticks both match entries and the loser's
     * state are cleared and the arena is reset.
     */
    private void endMatchWithoutWinner(DuelMatch match, Player loser, Location deathLoc) {
        if (match.getState() == DuelMatch.State.ENDING) {
            return;
        }
        match.setState(DuelMatch.State.ENDING);
        Arena arena = plugin.getArenaManager().getById(match.getArenaId());
        // Callers pass a non-null player; when it is null only the state change above happens.
        if (loser != null) {
            pendingSpectator.put(loser.getUniqueId(), deathLoc != null ? deathLoc : (arena != null ? arena.getSpectatorSpawn() : null));
            playDefeatEffects(loser, arena, deathLoc);
            // Both entries are removed inside the delayed task, so isInMatch stays true for the
            // loser during the 100-tick spectate period.
            plugin.getScheduler().runLaterAtEntity(loser, 100L, () -> {
                matches.remove(loser.getUniqueId());
                if (match.getPlayer1().equals(loser.getUniqueId())) {
                    matches.remove(match.getPlayer2());
                } else {
                    matches.remove(match.getPlayer1());
                }
                frozen.remove(loser.getUniqueId());
                legacyDuelSpectators.remove(loser.getUniqueId());
                healthDisplays.remove(match.getArenaId());
                activeHealthLoops.remove(match.getArenaId());
                pendingSpectator.remove(loser.getUniqueId());
                showToAll(loser);
                restoreVisibility(match);
                plugin.getHotbarManager().sendToSpawn(loser);
                if (arena != null) {
                    plugin.getSpectateManager().endSpectatorsForArena(arena.getId());
                }
                // Same arena reset as finishMatch: restore on the region scheduler when
                // regeneration is on, WorldEdit is available and a location exists, otherwise a
                // plain clear; either way the arena is freed.
                if (arena != null && worldEdit.isAvailable()
                        && plugin.getConfig().getBoolean("arena.regenerateAfterDuel", true)) {
                    Location region = arena.getCorner1() != null ? arena.getCorner1() : arena.getSpawn1();
                    if (region != null) {
                        plugin.getScheduler().runAtLocation(region, () -> {
                            boolean restored = worldEdit.restoreSnapshot(arena);
                            if (!restored) {
                                plugin.getLogger().warning("Failed to restore arena snapshot for " + arena.getId());
                            }
                            clearPlacedBlocks(arena.getId());
                            clearArenaEntities(arena);
                            arena.setInUse(false);
            });
            return;
                    }
                }
                if (arena != null) {
                    clearPlacedBlocks(arena.getId());
                    clearArenaEntities(arena);
                    arena.setInUse(false);
                }
            });
        }
    }

    /**
     * Removes every non-player entity inside the block box spanned by the two corners, using
     * corner 1's world; it does nothing when either corner or corner 1's world is missing.
     */
    private void clearArenaEntities(Arena arena) {
        if (arena.getCorner1() == null || arena.getCorner2() == null) {
            return;
        }
        Location c1 = arena.getCorner1();
        Location c2 = arena.getCorner2();
        if (c1.getWorld() == null) {
            return;
        }
        int minX = Math.min(c1.getBlockX(), c2.getBlockX());
        int minY = Math.min(c1.getBlockY(), c2.getBlockY());
        int minZ = Math.min(c1.getBlockZ(), c2.getBlockZ());
        int maxX = Math.max(c1.getBlockX(), c2.getBlockX());
        int maxY = Math.max(c1.getBlockY(), c2.getBlockY());
        int maxZ = Math.max(c1.getBlockZ(), c2.getBlockZ());
        // The max side gets +1 so the outermost blocks are fully inside: corners (10,60,10) and
        // (0,70,5) give a box from (0,60,5) to (11,71,11).
        BoundingBox box = BoundingBox.of(new Vector(minX, minY, minZ), new Vector(maxX + 1, maxY + 1, maxZ + 1));

        // Players are skipped, so participants and spectators standing in the arena stay.
        for (Entity entity : c1.getWorld().getNearbyEntities(box)) {
            if (entity instanceof Player) {
                continue;
            }
            entity.remove();
        }
    }

    /**
     * Uses block coordinates, so any two locations inside the same block give the same key.
     */
    private long blockKey(Location location) {
        return packBlock(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /**
     * Packs x into the top 26 bits, z into the next 26 and y into the low 12. Example: x=1, y=64,
     * z=2 gives (1 << 38) | (2 << 12) | 64. Negative values are masked to their low bits, so x=-1
     * stores 0x3FFFFFF.
     */
    private long packBlock(int x, int y, int z) {
        return (((long) (x & 0x3FFFFFF)) << 38) | (((long) (z & 0x3FFFFFF)) << 12) | (y & 0xFFF);
    }

    /**
     * Reapplies participant and spectator visibility for the first match found on the arena; a
     * null id or no match does nothing.
     */
    public void refreshVisibilityForArena(String arenaId) {
        if (arenaId == null) {
            return;
        }
        for (DuelMatch match : new HashSet<>(matches.values())) {
            if (arenaId.equals(match.getArenaId())) {
                applyDuelVisibility(match);
                applySpectatorVisibility(match);
                return;
            }
        }
    }

    /**
     * Returns early unless both players are online. For each participant, on their own scheduler,
     * it enables the private tablist, lists spectators, updates health when the arena shows it,
     * and then decides per online player whether to show or hide them.
     */
    private void applyDuelVisibility(DuelMatch match) {
        Player p1 = plugin.getServer().getPlayer(match.getPlayer1());
        Player p2 = plugin.getServer().getPlayer(match.getPlayer2());
        if (p1 == null || p2 == null) {
            return;
        }
        List<Player> spectators = plugin.getSpectateManager().getSpectatorsForArena(match.getArenaId());
        // The tablist spectator list is the arena's spectators plus any participant already in
        // spectator mode, such as a player defeated this round.
        List<Player> specForTab = new ArrayList<>(spectators);
        if (p1.getGameMode() == GameMode.SPECTATOR) {
            specForTab.add(p1);
        }
        if (p2.getGameMode() == GameMode.SPECTATOR) {
            specForTab.add(p2);
        }
        for (Player viewer : new Player[]{p1, p2}) {
            plugin.getScheduler().runAtEntity(viewer, () -> {
                TablistUtil.enablePrivateTablist(viewer);
                TablistUtil.updateSpectators(viewer, specForTab);
                if (healthDisplays.contains(match.getArenaId())) {
                    List<Player> targets = new ArrayList<>();
                    targets.add(p1);
                    targets.add(p2);
                    TablistUtil.updateHealth(viewer, targets);
                }
                // A participant counts as spectating when in spectator mode or listed in
                // legacyDuelSpectators.
                boolean viewerIsSpec = viewer.getGameMode() == GameMode.SPECTATOR || legacyDuelSpectators.contains(viewer.getUniqueId());
                for (Player online : plugin.getServer().getOnlinePlayers()) {
                    boolean isP1 = online.getUniqueId().equals(p1.getUniqueId());
                    boolean isP2 = online.getUniqueId().equals(p2.getUniqueId());
                    boolean onlineIsSpec = online.getGameMode() == GameMode.SPECTATOR || legacyDuelSpectators.contains(online.getUniqueId());
                    // A spectating participant sees both participants, the arena's spectators and
                    // anyone in spectator mode on the server; every other player is hidden.
                    if (viewerIsSpec) {
                        boolean isSpectator = spectators.contains(online) || onlineIsSpec;
                        if (isP1 || isP2 || isSpectator) {
                            viewer.showPlayer(plugin, online);
                        } else {
                            viewer.hidePlayer(plugin, online);
                        }
                    } else {
                        // A fighting participant sees only participants who are not spectating, so
                        // a defeated opponent in spectator mode is hidden from the one still
                        // fighting.
                        boolean showP1 = isP1 && !onlineIsSpec;
                        boolean showP2 = isP2 && !onlineIsSpec;
                        if (showP1 || showP2) {
                            viewer.showPlayer(plugin, online);
                        } else {
                            viewer.hidePlayer(plugin, online);
                        }
                    }
                }
            });
        }
    }

    /**
     * Each arena spectator, on their own scheduler, gets a private tablist listing the other
     * spectators, health when enabled and both players are online, and sees only the participants
     * and fellow spectators.
     */
    private void applySpectatorVisibility(DuelMatch match) {
        List<Player> spectators = plugin.getSpectateManager().getSpectatorsForArena(match.getArenaId());
        if (spectators.isEmpty()) {
            return;
        }
        Player p1 = plugin.getServer().getPlayer(match.getPlayer1());
        Player p2 = plugin.getServer().getPlayer(match.getPlayer2());
        for (Player spectator : spectators) {
            plugin.getScheduler().runAtEntity(spectator, () -> {
                TablistUtil.enablePrivateTablist(spectator);
                TablistUtil.updateSpectators(spectator, spectators);
                if (healthDisplays.contains(match.getArenaId()) && p1 != null && p2 != null) {
                    List<Player> targets = new ArrayList<>();
                    targets.add(p1);
                    targets.add(p2);
                    TablistUtil.updateHealth(spectator, targets);
                }
                for (Player online : plugin.getServer().getOnlinePlayers()) {
                    boolean isP1 = p1 != null && online.getUniqueId().equals(p1.getUniqueId());
                    boolean isP2 = p2 != null && online.getUniqueId().equals(p2.getUniqueId());
                    boolean isSpectator = spectators.contains(online);
                    if (isP1 || isP2 || isSpectator) {
                        spectator.showPlayer(plugin, online);
                    } else {
                        spectator.hidePlayer(plugin, online);
                    }
                }
            });
        }
    }

    /**
     * Shows every online player to both participants and removes their health and private tablist;
     * the reverse direction, others seeing a participant, is done by showToAll. Nothing happens
     * unless both players are online.
     */
    private void restoreVisibility(DuelMatch match) {
        Player p1 = plugin.getServer().getPlayer(match.getPlayer1());
        Player p2 = plugin.getServer().getPlayer(match.getPlayer2());
        if (p1 == null || p2 == null) {
            return;
        }
        for (Player viewer : new Player[]{p1, p2}) {
            plugin.getScheduler().runAtEntity(viewer, () -> {
                for (Player online : plugin.getServer().getOnlinePlayers()) {
                    viewer.showPlayer(plugin, online);
                }
                TablistUtil.clearHealth(viewer);
                TablistUtil.disablePrivateTablist(viewer);
            });
        }
    }

    /**
     * Makes this player visible to every online player and clears this player's health and private
     * tablist.
     */
    private void showToAll(Player player) {
        for (Player online : plugin.getServer().getOnlinePlayers()) {
            online.showPlayer(plugin, player);
        }
        TablistUtil.clearHealth(player);
        TablistUtil.disablePrivateTablist(player);
    }

    /**
     * Copies values into a set so each match, stored under two UUIDs, is reapplied once.
     */
    public void refreshAllVisibility() {
        Set<DuelMatch> unique = new HashSet<>(matches.values());
        for (DuelMatch match : unique) {
            applyDuelVisibility(match);
        }
    }

    /**
     * Announces the escape attempt to both participants and the arena's spectators, then sets the
     * player's health to zero on their own scheduler; nothing happens without a match or once the
     * match is ending.
     */
    public void handleEscape(Player player, Arena arena) {
        DuelMatch match = matches.get(player.getUniqueId());
        if (match == null || match.getState() == DuelMatch.State.ENDING) {
            return;
        }
        String msg = Text.color("&7&o" + player.getName() + " tried to escape the map");
        Set<Player> recipients = new HashSet<>();
        Player p1 = plugin.getServer().getPlayer(match.getPlayer1());
        Player p2 = plugin.getServer().getPlayer(match.getPlayer2());
        if (p1 != null) {
            recipients.add(p1);
        }
        if (p2 != null) {
            recipients.add(p2);
        }
        // The recipient set drops duplicates, so a participant also listed as a spectator gets the
        // message once.
        recipients.addAll(plugin.getSpectateManager().getSpectatorsForArena(match.getArenaId()));
        for (Player target : recipients) {
            target.sendMessage(msg);
        }
        plugin.getScheduler().runAtEntity(player, () -> player.setHealth(0.0));
    }

    /**
     * Starts the loop only when the arena has health display enabled and no loop is already
     * running, since Set.add returns false for an id already present.
     */
    private void scheduleHealthUpdate(String arenaId) {
        if (arenaId == null || !healthDisplays.contains(arenaId)) {
            return;
        }
        if (!activeHealthLoops.add(arenaId)) {
            return;
        }
        runHealthUpdateTick(arenaId);
    }

    /**
     * Refreshes health for the two participants in the tablist of each participant and arena
     * spectator, then reschedules itself every 10 ticks.
     */
    private void runHealthUpdateTick(String arenaId) {
        if (arenaId == null || !healthDisplays.contains(arenaId)) {
            activeHealthLoops.remove(arenaId);
            return;
        }
        DuelMatch match = getMatchByArena(arenaId);
        // A missing or ending match, or an offline participant below, removes both the display and
        // loop flags, so a new startFight can start a fresh loop.
        if (match == null || match.getState() == DuelMatch.State.ENDING) {
            healthDisplays.remove(arenaId);
            activeHealthLoops.remove(arenaId);
            return;
        }
        Player p1 = plugin.getServer().getPlayer(match.getPlayer1());
        Player p2 = plugin.getServer().getPlayer(match.getPlayer2());
        if (p1 == null || p2 == null) {
            healthDisplays.remove(arenaId);
            activeHealthLoops.remove(arenaId);
            return;
        }
        List<Player> viewers = new ArrayList<>();
        viewers.add(p1);
        viewers.add(p2);
        viewers.addAll(plugin.getSpectateManager().getSpectatorsForArena(match.getArenaId()));
        List<Player> targets = new ArrayList<>();
        targets.add(p1);
        targets.add(p2);
        for (Player viewer : viewers) {
            TablistUtil.updateHealth(viewer, targets);
        }
        // The next tick is scheduled globally after 10 ticks (half a second); the loop ends only
        // through the checks at the top.
        plugin.getScheduler().runLaterGlobal(10L, () -> runHealthUpdateTick(arenaId));
    }
}
