/*
 * Runs party matches (one-versus-one, two-versus-two or free-for-all) from start to finish on a
 * reserved arena. startMatch picks online party members, reserves an arena and, after a 40-tick
 * start animation, chains prepareRound, startCountdown and startFight. Deaths, FFA forfeits and
 * leaves go through checkRoundEnd, which leads to endRound and then either scheduleRoundReset with
 * startNextRound or finishMatch; a forfeit that ends the match goes straight through
 * handleForfeit. All players of a match map to one PartyMatch object, and the frozen, placed-block
 * and health-display state is held by this manager for every match it runs. Work on a player runs
 * on their entity scheduler, arena restores on the location scheduler and timers on the global
 * one, all in ticks.
 */
package com.zenvefen.manager;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Arena;
import com.zenvefen.model.Gamemode;
import com.zenvefen.model.Kit;
import com.zenvefen.model.Party;
import com.zenvefen.model.PartyMatch;
import com.zenvefen.model.PrepotData;
import com.zenvefen.util.TablistUtil;
import com.zenvefen.util.Text;
import com.zenvefen.util.WorldEditAdapter;

import java.util.ArrayList;
import java.util.Collections;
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

/**
 * One instance holds the state of every running party match; an arena stays marked in use for the
 * whole match and is freed only in the delayed end step of handleForfeit or finishMatch, or in
 * clearAllRuntime.
 */
public class PartyMatchManager {
    private final ZenveFenPlugin plugin;
    private final WorldEditAdapter worldEdit;
    /**
     * Each participant's UUID maps to the same PartyMatch, so a match appears once per player;
     * code that walks matches.values() copies them into a HashSet to visit each match once.
     */
    private final Map<UUID, PartyMatch> matches = new HashMap<>();
    /**
     * Players are added by prepareRound and removed by startFight, removeParticipant or
     * clearMatchRuntime; isFrozen reports membership.
     */
    private final Set<UUID> frozen = new HashSet<>();
    /**
     * Per arena id, the packed coordinates of blocks recorded through recordPlacedBlock; the key
     * holds no world.
     */
    private final Map<String, Set<Long>> placedBlocks = new HashMap<>();
    /**
     * Arena ids whose match shows health in the tab list; removing an id makes the running loop
     * stop at its next tick.
     */
    private final Set<String> healthDisplays = new HashSet<>();
    /**
     * Arena ids with a health loop already scheduled, so scheduleHealthUpdate never starts a
     * second loop for the same arena.
     */
    private final Set<String> activeHealthLoops = new HashSet<>();

    public PartyMatchManager(ZenveFenPlugin plugin, WorldEditAdapter worldEdit) {
        this.plugin = plugin;
        this.worldEdit = worldEdit;
    }

    public boolean isInMatch(Player player) {
        return matches.containsKey(player.getUniqueId());
    }

    public PartyMatch getMatch(Player player) {
        return matches.get(player.getUniqueId());
    }

    public boolean isFrozen(Player player) {
        return frozen.contains(player.getUniqueId());
    }

    /**
     * Drops only this player's map and freeze entries; the PartyMatch itself still lists them in
     * its participant, alive and team collections. A null id is ignored.
     */
    public void clearRuntimeState(UUID playerId) {
        if (playerId == null) return;
        matches.remove(playerId);
        frozen.remove(playerId);
    }

    /**
     * Tears down every match at once: players are sent to spawn first, while matches still names
     * them, then each match is emptied and its arena freed with no snapshot restore.
     */
    public void clearAllRuntime() {
        // Iterates a copy of the keys so the map may change while players are sent to spawn.
        for (UUID id : new HashSet<>(matches.keySet())) {
            Player p = plugin.getServer().getPlayer(id);
            if (p != null && p.isOnline()) {
                plugin.getHotbarManager().sendToSpawn(p);
            }
        }
        // The values are copied into a set so a match shared by four players is cleared once.
        for (PartyMatch m : new HashSet<>(matches.values())) {
            clearMatchRuntime(m);
            Arena a = plugin.getArenaManager().getById(m.getArenaId());
            if (a != null) {
                a.setInUse(false);
            }
        }
        matches.clear();
        frozen.clear();
        placedBlocks.clear();
        healthDisplays.clear();
        activeHealthLoops.clear();
    }

    /**
     * Starts a match for the party's online members. Nothing happens when selectParticipants
     * refuses the count; when no arena fits, the first online member is told, and the participants
     * have already been taken out of the queue. A rounds value below 1 becomes 1.
     */
    public void startMatch(Party party, PartyMatch.Mode mode, Gamemode gamemode, int rounds) {
        List<Player> members = getOnlineMembers(party);
        List<Player> participants = selectParticipants(members, mode);
        if (participants == null) {
            return;
        }
        for (Player p : participants) {
            plugin.getQueueManager().removePlayer(p.getUniqueId());
        }

        // Only FFA asks for an arena with a center spawn, since pickSpawn puts every FFA player
        // there.
        boolean requireCenter = mode == PartyMatch.Mode.FFA;
        Arena arena = plugin.getArenaManager().findAvailableArena(gamemode, requireCenter);
        if (arena == null) {
            if (!members.isEmpty()) {
                plugin.sendMessage(members.get(0), plugin.getConfig().getString("messages.no-arenas"));
            }
            return;
        }
        arena.setInUse(true);

        int totalRounds = Math.max(1, rounds);
        PartyMatch match = new PartyMatch(mode, arena.getId(), gamemode.getId(), totalRounds);
        for (Player p : participants) {
            match.getParticipants().add(p.getUniqueId());
            matches.put(p.getUniqueId(), match);
        }
        // Everyone starts alive; teams or per-player scores are set next, before any round code
        // reads them.
        match.getAlive().addAll(match.getParticipants());
        assignTeams(match, participants);
        // Forgets block records left from an earlier match in this arena.
        placedBlocks.remove(arena.getId());

        for (Player p : participants) {
            // restoreIfStored runs on each player's own entity scheduler, queued before the start
            // animation for them.
            plugin.getScheduler().runAtEntity(p, () -> plugin.getHotbarManager().restoreIfStored(p));
        }
        for (Player p : participants) {
            runPartyStartAnimation(p);
        }
        if (!participants.isEmpty()) {
            Player anchor = participants.get(0);
            // The first round waits 40 ticks, the length of the start-animation blindness, and is
            // scheduled on the first participant's scheduler.
            plugin.getScheduler().runLaterAtEntity(anchor, 40L, () -> {
                // A match that ended meanwhile starts no round, and players who left are not
                // brought back.
                if (match.getState() == PartyMatch.State.ENDING) {
                    return;
                }
                // Participants are looked up again, so only players still online and still in the
                // match are prepared.
                List<Player> remaining = getPlayers(match.getParticipants());
                prepareRound(match, arena, gamemode, remaining);
                startCountdown(match, gamemode, remaining);
            });
        }
    }

    /**
     * A death removes the player from alive only; they stay a participant and return next round
     * when prepareRound refills alive. Players in no match are ignored.
     */
    public void handleDeath(Player dead) {
        PartyMatch match = matches.get(dead.getUniqueId());
        if (match == null) return;
        match.getAlive().remove(dead.getUniqueId());
        Arena arena = plugin.getArenaManager().getById(match.getArenaId());
        Location deathLoc = dead.getLocation();
        playDefeatEffects(dead, arena, deathLoc);
        checkRoundEnd(match);
    }

    public void forfeit(Player player) {
        PartyMatch match = matches.get(player.getUniqueId());
        if (match == null) return;
        if (match.getMode() == PartyMatch.Mode.FFA && !leavesOneSide(match, player.getUniqueId())) {
            // In FFA a forfeit only removes that player. The match goes on, and the round ends if
            // one player remains alive. The last opponent forfeits the whole match.
            removeParticipant(match, player.getUniqueId());
            Arena arena = plugin.getArenaManager().getById(match.getArenaId());
            playDefeatEffects(player, arena, player.getLocation());
            checkRoundEnd(match);
            return;
        }
        // Team modes, and FFA with two or fewer players, end the whole match here.
        handleForfeit(match, player);
    }

    public void leaveMatch(Player player) {
        PartyMatch match = matches.get(player.getUniqueId());
        if (match == null) return;
        // The last player of a team, or the last opponent in FFA, forfeits the match, which ends
        // for everyone.
        if (leavesOneSide(match, player.getUniqueId())) {
            handleForfeit(match, player);
            return;
        }
        // Unlike a forfeit, the player goes straight to spawn with no defeat effects or titles. The
        // match goes on for the rest.
        removeParticipant(match, player.getUniqueId());
        plugin.getHotbarManager().sendToSpawn(player);
        // The round may now be over if the leaver was the last alive member of a side.
        checkRoundEnd(match);
    }

    /**
     * Ends the match at once on a forfeit. In team modes the other team's score is set straight to
     * the required wins: with required wins 3 and red on 1, red's forfeit sets blue to 3 and the
     * subtitle reads 1 - 3.
     */
    private void handleForfeit(PartyMatch match, Player player) {
        // ENDING makes the pending first-round task, startFight and the health loop stop.
        match.setState(PartyMatch.State.ENDING);
        healthDisplays.remove(match.getArenaId());
        Arena arena = plugin.getArenaManager().getById(match.getArenaId());

        // Players are collected before clearMatchRuntime empties the participant set, since the
        // titles and the delayed send to spawn need them.
        List<Player> members = getPlayers(match.getParticipants());
        Integer forfeitingTeam = match.getTeam().get(player.getUniqueId());
        if (match.getMode() == PartyMatch.Mode.TWO_V_TWO && forfeitingTeam != null) {
            // Teams are only 0 and 1, so the other one wins.
            int winningTeam = forfeitingTeam == 0 ? 1 : 0;
            match.getTeamScore().put(winningTeam, match.getRequiredWins());
            int redPoints = match.getTeamScore().getOrDefault(0, 0);
            int bluePoints = match.getTeamScore().getOrDefault(1, 0);
            // Red is team 0 and blue team 1, matching the colour codes in the subtitle.
            String scoreLine = "&c" + redPoints + " &7- &9" + bluePoints;
            for (Player viewer : members) {
                Integer team = match.getTeam().get(viewer.getUniqueId());
                if (team != null && team == winningTeam) {
                    viewer.sendTitle(Text.color(plugin.getConfig().getString("messages.duel-win-title")),
                            Text.color(scoreLine), 10, 60, 10);
                    playVictorySound(viewer);
                } else {
                    viewer.sendTitle(Text.color(plugin.getConfig().getString("messages.duel-lose-title")),
                            Text.color(scoreLine), 10, 60, 10);
                }
            }
        } else if (match.getMode() == PartyMatch.Mode.ONE_V_ONE && forfeitingTeam != null) {
            int winningTeam = forfeitingTeam == 0 ? 1 : 0;
            match.getTeamScore().put(winningTeam, match.getRequiredWins());
            int redPoints = match.getTeamScore().getOrDefault(0, 0);
            int bluePoints = match.getTeamScore().getOrDefault(1, 0);
            String scoreLine = "&c" + redPoints + " &7- &9" + bluePoints;
            for (Player viewer : members) {
                Integer team = match.getTeam().get(viewer.getUniqueId());
                if (team != null && team == winningTeam) {
                    viewer.sendTitle(Text.color(plugin.getConfig().getString("messages.duel-win-title")),
                            Text.color(scoreLine), 10, 60, 10);
                    playVictorySound(viewer);
                } else {
                    viewer.sendTitle(Text.color(plugin.getConfig().getString("messages.duel-lose-title")),
                            Text.color(scoreLine), 10, 60, 10);
                }
            }
        } else {
            // In FFA this branch runs only when leavesOneSide held, so with at most two
            // participants one other player gets the win title; team-mode players with no team
            // entry also land here.
            for (Player viewer : members) {
                if (!viewer.getUniqueId().equals(player.getUniqueId())) {
                    viewer.sendTitle(Text.color(plugin.getConfig().getString("messages.duel-win-title")), "", 10, 60, 10);
                    playVictorySound(viewer);
                }
            }
        }

        // Blocks and entities are cleared right away; the snapshot restore waits for the delayed
        // task.
        if (arena != null) {
            clearPlacedBlocks(arena.getId());
            clearArenaEntities(arena);
        }
        clearMatchRuntime(match);
        for (Player p : members) {
            TablistUtil.clearHealth(p);
        }

        // After 100 ticks everyone still online from the list goes to spawn, then the arena is
        // restored if WorldEdit is available and arena.regenerateAfterDuel is not false, and only
        // then marked free.
        plugin.getScheduler().runLaterGlobal(100L, () -> {
            for (Player p : members) {
                plugin.getHotbarManager().sendToSpawn(p);
            }
            if (arena != null && worldEdit.isAvailable() && plugin.getConfig().getBoolean("arena.regenerateAfterDuel", true)) {
                // The restore runs on the scheduler for corner1, or spawn1 if no corner is set;
                // with neither, the arena is freed without a restore.
                Location region = arena.getCorner1() != null ? arena.getCorner1() : arena.getSpawn1();
                if (region != null) {
                    // Freed only once restored, so no new match gets it while it regenerates.
                    plugin.getScheduler().runAtLocation(region, () -> {
                        worldEdit.restoreSnapshot(arena);
                        arena.setInUse(false);
                    });
                    return;
                }
            }
            if (arena != null) {
                arena.setInUse(false);
            }
        });
    }

    /**
     * True when only one side would be left without this player: their team has nobody else, or
     * a free-for-all has one other player.
     */
    private boolean leavesOneSide(PartyMatch match, UUID uuid) {
        // Worked case: in two-versus-two with A and B on team 0, A's team count is 2 so A leaving
        // returns false; once A is gone, B's count is 1 and B leaving returns true. Without a team
        // entry, as in FFA, it is true for two or fewer participants.
        Integer team = match.getTeam().get(uuid);
        if (team == null) {
            return match.getParticipants().size() <= 2;
        }
        return Collections.frequency(match.getTeam().values(), team) == 1;
    }

    /**
     * Takes the player out of every match collection and this manager's maps, so later rounds and
     * checkRoundEnd no longer see them; team scores are left as they are.
     */
    private void removeParticipant(PartyMatch match, UUID uuid) {
        match.getParticipants().remove(uuid);
        match.getAlive().remove(uuid);
        match.getTeam().remove(uuid);
        match.getPlayerScore().remove(uuid);
        matches.remove(uuid);
        frozen.remove(uuid);
    }

    /**
     * Records are ignored without an arena id, location or world; the stored key is the packed
     * block position from blockKey.
     */
    public void recordPlacedBlock(String arenaId, Location location) {
        if (arenaId == null || location == null || location.getWorld() == null) {
            return;
        }
        placedBlocks.computeIfAbsent(arenaId, k -> new HashSet<>()).add(blockKey(location));
    }

    /**
     * Answers false for the same null cases recordPlacedBlock skips, and for arenas with no
     * records.
     */
    public boolean isPlacedBlock(String arenaId, Location location) {
        if (arenaId == null || location == null || location.getWorld() == null) {
            return false;
        }
        Set<Long> keys = placedBlocks.get(arenaId);
        return keys != null && keys.contains(blockKey(location));
    }

    /**
     * Keeps party members whose player is online, in the order party.getMembers() yields them.
     */
    private List<Player> getOnlineMembers(Party party) {
        List<Player> members = new ArrayList<>();
        for (UUID uuid : party.getMembers()) {
            Player p = plugin.getServer().getPlayer(uuid);
            if (p != null && p.isOnline()) {
                members.add(p);
            }
        }
        return members;
    }

    /**
     * One-versus-one takes the first two online members and two-versus-two the first four; extra
     * members sit out. FFA takes all online members and needs at least two. On too few players the
     * first member, if any, is messaged and null is returned, which makes startMatch stop.
     */
    private List<Player> selectParticipants(List<Player> members, PartyMatch.Mode mode) {
        if (mode == PartyMatch.Mode.ONE_V_ONE) {
            if (members.size() < 2) {
                if (!members.isEmpty()) {
                    plugin.sendMessage(members.get(0), plugin.getConfig().getString("messages.party-play-need", "&cNot enough players for that mode."));
                }
                return null;
            }
            return members.subList(0, 2);
        }
        if (mode == PartyMatch.Mode.TWO_V_TWO) {
            if (members.size() < 4) {
                if (!members.isEmpty()) {
                    plugin.sendMessage(members.get(0), plugin.getConfig().getString("messages.party-play-need", "&cNot enough players for that mode."));
                }
                return null;
            }
            return members.subList(0, 4);
        }
        if (members.size() < 2) {
            if (!members.isEmpty()) {
                plugin.sendMessage(members.get(0), plugin.getConfig().getString("messages.party-play-need", "&cNot enough players for that mode."));
            }
            return null;
        }
        return members;
    }

    /**
     * FFA gives each player a score of 0 and no team. Other modes split the list in order: with
     * four players size/2 is 2, so indexes 0 and 1 go to team 0 and indexes 2 and 3 to team 1;
     * with two, index 0 is team 0 and index 1 team 1.
     */
    private void assignTeams(PartyMatch match, List<Player> participants) {
        if (match.getMode() == PartyMatch.Mode.FFA) {
            for (Player p : participants) {
                match.getPlayerScore().put(p.getUniqueId(), 0);
            }
            return;
        }
        int i = 0;
        for (Player p : participants) {
            int team = i < participants.size() / 2 ? 0 : 1;
            match.getTeam().put(p.getUniqueId(), team);
            i++;
        }
        match.getTeamScore().put(0, 0);
        match.getTeamScore().put(1, 0);
    }

    /**
     * Resets alive to every participant, freezes the given online players, and teleports, resets
     * and kits each one on their own scheduler.
     */
    private void prepareRound(PartyMatch match, Arena arena, Gamemode gamemode, List<Player> participants) {
        match.setState(PartyMatch.State.COUNTDOWN);
        match.getAlive().clear();
        match.getAlive().addAll(match.getParticipants());
        // Unfreezes this match's players before freezing this round's participants; other matches
        // keep theirs. They stay frozen until startFight removes them.
        frozen.removeAll(match.getParticipants());
        for (Player p : participants) {
            frozen.add(p.getUniqueId());
            Location spawn = pickSpawn(match, arena, p);
            plugin.getScheduler().runAtEntity(p, () -> {
                preparePlayer(p, spawn, gamemode);
                applyPostTeleportBlindness(p);
            });
        }
    }

    /**
     * Null when the arena is missing, in which case preparePlayer skips the teleport. Team 1 uses
     * spawn2; team 0 and players without a team use spawn1.
     */
    private Location pickSpawn(PartyMatch match, Arena arena, Player p) {
        if (arena == null) {
            return null;
        }
        if (match.getMode() == PartyMatch.Mode.FFA) {
            return arena.getCenterSpawn();
        }
        Integer team = match.getTeam().get(p.getUniqueId());
        if (team != null && team == 1) {
            return arena.getSpawn2();
        }
        return arena.getSpawn1();
    }

    /**
     * Teleports first, then clears effects, fire, health and hunger and sets survival before the
     * kit, so the kit lands on a reset player.
     */
    private void preparePlayer(Player p, Location spawn, Gamemode gamemode) {
        if (spawn != null) {
            p.teleport(spawn);
        }
        p.getActivePotionEffects().forEach(effect -> p.removePotionEffect(effect.getType()));
        p.setFireTicks(0);
        p.setHealth(p.getMaxHealth());
        p.setFoodLevel(20);
        // Saturation is 20 only when the gamemode asks for full saturation, otherwise 0.
        p.setSaturation(gamemode.isFullSaturation() ? 20f : 0f);
        p.setGameMode(GameMode.SURVIVAL);
        Kit kit = plugin.getPlayerKitManager().resolveKit(p, gamemode);
        if (kit != null) {
            kit.apply(p);
        }
    }

    /**
     * Schedules one title and sound per second for each player, counting down from
     * countdown.seconds. With 5 seconds the titles 5, 4, 3, 2, 1 go out at ticks 0, 20, 40, 60 and
     * 80, and startFight runs at tick 100; with 0 seconds no title is sent and startFight is
     * scheduled with no delay. An unknown sound name falls back to UI_BUTTON_CLICK.
     */
    private void startCountdown(PartyMatch match, Gamemode gamemode, List<Player> participants) {
        int seconds = plugin.getConfig().getInt("countdown.seconds", 5);
        Sound sound;
        try {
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
            for (Player p : participants) {
                plugin.getScheduler().runLaterAtEntity(p, delay, () -> {
                    // Skips players who left or whose match ended while the countdown ran.
                    if (!isInMatch(p)) return;
                    p.sendTitle(Text.color("&e" + count), "", 0, 20, 0);
                    p.playSound(p.getLocation(), finalSound, volume, pitch);
                });
            }
        }
        // Start fight after countdown.
        if (!participants.isEmpty()) {
            Player anchor = participants.get(0);
            // startFight runs on the first participant's scheduler with the participant list
            // captured now.
            plugin.getScheduler().runLaterAtEntity(anchor, seconds * 20L, () -> startFight(match, gamemode, participants));
        }
    }

    /**
     * Runs only from COUNTDOWN, so a match that ended meanwhile does not start. Unfreezes the
     * round's players, sets ACTIVE so deaths count, sends the start title and sound, applies
     * prepots and starts the health loop when the gamemode shows health.
     */
    private void startFight(PartyMatch match, Gamemode gamemode, List<Player> participants) {
        if (match.getState() != PartyMatch.State.COUNTDOWN) {
            return;
        }
        for (Player p : participants) {
            frozen.remove(p.getUniqueId());
        }
        match.setState(PartyMatch.State.ACTIVE);

        String startMsg = plugin.getConfig().getString("messages.duel-start", "&aFight!");
        for (Player p : participants) {
            p.sendTitle(Text.color(startMsg), "", 0, 40, 10);
            p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 1f);
            playPrepotEffects(p, gamemode);
        }
        if (gamemode.isHealthDisplay()) {
            healthDisplays.add(match.getArenaId());
            scheduleHealthUpdate(match.getArenaId());
        }
    }

    /**
     * Runs on the player's scheduler: a title, 40 ticks of blindness and the configured sound,
     * with ENTITY_EVOKER_PREPARE_ATTACK as fallback for an unknown name.
     */
    private void runPartyStartAnimation(Player p) {
        plugin.getScheduler().runAtEntity(p, () -> {
            p.sendTitle(Text.color("&6Party Game Starting..."), "", 0, 40, 10);
            applyStartBlindness(p);

            Sound sound;
            try {
                sound = Sound.valueOf(plugin.getConfig().getString("startAnimation.sound", "ENTITY_EVOKER_PREPARE_ATTACK"));
            } catch (IllegalArgumentException ex) {
                sound = Sound.ENTITY_EVOKER_PREPARE_ATTACK;
            }
            float volume = (float) plugin.getConfig().getDouble("startAnimation.volume", 1.0);
            float pitch = (float) plugin.getConfig().getDouble("startAnimation.pitch", 1.0);
            p.playSound(p.getLocation(), sound, volume, pitch);
        });
    }

    private void applyStartBlindness(Player p) {
        // Blindness for 40 ticks at amplifier 1, ambient, with no particles and no icon.
        p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 40, 1, true, false, false));
    }

    /**
     * Same 40-tick blindness as applyStartBlindness, applied right after the round teleport.
     */
    private void applyPostTeleportBlindness(Player p) {
        p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 40, 1, true, false, false));
    }

    /**
     * Adds each enabled prepot with a positive duration, looking its key up in the minecraft
     * namespace and skipping unknown ones; 30 seconds becomes 600 ticks. Returns true only if at
     * least one effect was added.
     */
    private boolean applyPrepots(Player p, Gamemode gamemode) {
        if (!gamemode.isPrepotEnabled()) {
            return false;
        }
        boolean applied = false;
        for (Map.Entry<String, PrepotData> entry : gamemode.getPrepotEffects().entrySet()) {
            PrepotData data = entry.getValue();
            if (!data.isEnabled() || data.getDurationSeconds() <= 0) {
                continue;
            }
            PotionEffectType type = PotionEffectType.getByKey(NamespacedKey.minecraft(entry.getKey()));
            if (type == null) {
                continue;
            }
            p.addPotionEffect(new PotionEffect(type, data.getDurationSeconds() * 20, data.getAmplifier(), true, true, true));
            applied = true;
        }
        return applied;
    }

    /**
     * The splash sound plays only when applyPrepots added an effect.
     */
    private void playPrepotEffects(Player p, Gamemode gamemode) {
        boolean applied = applyPrepots(p, gamemode);
        if (!applied) {
            return;
        }
        p.playSound(p.getLocation(), Sound.ENTITY_SPLASH_POTION_BREAK, 1f, 1f);
    }

    /**
     * Decides after a death, an FFA forfeit or a leave. Outside ACTIVE it does nothing, so a death
     * then ends no round. With no participants left the match finishes; with nobody alive the
     * round ends with no winner; in FFA one alive player wins the round; in team modes the round
     * ends when all alive players share a team.
     */
    private void checkRoundEnd(PartyMatch match) {
        if (match.getState() != PartyMatch.State.ACTIVE) {
            return;
        }
        if (match.getParticipants().isEmpty()) {
            // An empty player list, since no participant remains to send to spawn.
            finishMatch(match, new ArrayList<>(), plugin.getArenaManager().getById(match.getArenaId()));
            return;
        }
        if (match.getAlive().isEmpty()) {
            endRound(match, null, null);
            return;
        }
        if (match.getMode() == PartyMatch.Mode.FFA) {
            if (match.getAlive().size() <= 1) {
                UUID winner = match.getAlive().stream().findFirst().orElse(null);
                endRound(match, winner, null);
            }
            return;
        }
        Integer winningTeam = getWinningTeam(match);
        if (winningTeam != null) {
            endRound(match, null, winningTeam);
        }
    }

    /**
     * Returns the one team shared by all alive players with a team entry, or null as soon as two
     * teams are seen. For example alive A on 0 and C on 1 gives null; B on 0 alone gives 0.
     */
    private Integer getWinningTeam(PartyMatch match) {
        Integer team = null;
        for (UUID uuid : match.getAlive()) {
            Integer t = match.getTeam().get(uuid);
            if (t == null) continue;
            if (team == null) {
                team = t;
            } else if (!team.equals(t)) {
                return null;
            }
        }
        return team;
    }

    /**
     * Scores the round and either finishes the match or resets the arena for the next one. A null
     * winner scores nothing: in FFA every viewer gets the lose title, in team modes no title is
     * sent.
     */
    private void endRound(PartyMatch match, UUID winner, Integer winningTeam) {
        Arena arena = plugin.getArenaManager().getById(match.getArenaId());
        List<Player> members = getPlayers(match.getParticipants());

        if (match.getMode() == PartyMatch.Mode.FFA) {
            if (winner != null) {
                match.getPlayerScore().put(winner, match.getPlayerScore().getOrDefault(winner, 0) + 1);
            }
            for (Player viewer : members) {
                if (winner != null && viewer.getUniqueId().equals(winner)) {
                    viewer.sendTitle(Text.color(plugin.getConfig().getString("messages.duel-win-title")),
                            Text.color("&7Winner"), 10, 60, 10);
                    playVictorySound(viewer);
                } else {
                    viewer.sendTitle(Text.color(plugin.getConfig().getString("messages.duel-lose-title")),
                            Text.color("&7Winner"), 10, 60, 10);
                }
            }
            // The winner's new score reaching the required wins finishes the match; with required
            // wins 2, a winner going from 1 to 2 ends it.
            if (winner != null && match.getPlayerScore().getOrDefault(winner, 0) >= match.getRequiredWins()) {
                finishMatch(match, members, arena);
                return;
            }
        } else {
            if (winningTeam != null) {
                match.getTeamScore().put(winningTeam, match.getTeamScore().getOrDefault(winningTeam, 0) + 1);
                int redPoints = match.getTeamScore().getOrDefault(0, 0);
                int bluePoints = match.getTeamScore().getOrDefault(1, 0);
                String scoreLine = "&c" + redPoints + " &7- &9" + bluePoints;
                for (Player viewer : members) {
                    Integer team = match.getTeam().get(viewer.getUniqueId());
                    if (team != null && team.equals(winningTeam)) {
                        viewer.sendTitle(Text.color(plugin.getConfig().getString("messages.duel-win-title")),
                                Text.color(scoreLine), 10, 60, 10);
                        playVictorySound(viewer);
                    } else {
                        viewer.sendTitle(Text.color(plugin.getConfig().getString("messages.duel-lose-title")),
                                Text.color(scoreLine), 10, 60, 10);
                    }
                }
                if (match.getTeamScore().getOrDefault(winningTeam, 0) >= match.getRequiredWins()) {
                    finishMatch(match, members, arena);
                    return;
                }
            }
        }

        // Back to COUNTDOWN so deaths during the reset end no round, before the arena is reset and
        // the next round queued.
        match.setState(PartyMatch.State.COUNTDOWN);
        scheduleRoundReset(arena, () -> startNextRound(match));
    }

    /**
     * Looks the gamemode and arena up again by id; if either is gone nothing is scheduled. Online
     * participants are read once and used for the whole round.
     */
    private void startNextRound(PartyMatch match) {
        Gamemode gamemode = plugin.getGamemodeManager().getById(match.getGamemodeId());
        Arena arena = plugin.getArenaManager().getById(match.getArenaId());
        if (gamemode == null || arena == null) {
            return;
        }
        List<Player> participants = getPlayers(match.getParticipants());
        Runnable startRound = () -> {
            clearArenaEntities(arena);
            prepareRound(match, arena, gamemode, participants);
            startCountdown(match, gamemode, participants);
        };
        // With regeneration on, the snapshot is restored on the region's scheduler and the round
        // starts afterwards in that same task.
        if (worldEdit.isAvailable() && plugin.getConfig().getBoolean("arena.regenerateAfterDuel", true)) {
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
    }

    /**
     * Marks the match ENDING and empties it at once, then after 100 ticks sends the given players
     * to spawn and restores, clears and frees the arena. Callers pass the members list because
     * clearMatchRuntime empties the participant set here.
     */
    private void finishMatch(PartyMatch match, List<Player> members, Arena arena) {
        match.setState(PartyMatch.State.ENDING);
        clearMatchRuntime(match);
        for (Player p : members) {
            TablistUtil.clearHealth(p);
        }

        plugin.getScheduler().runLaterGlobal(100L, () -> {
            for (Player p : members) {
                plugin.getHotbarManager().sendToSpawn(p);
            }
            if (arena == null) {
                return;
            }
            // Restore only with WorldEdit available and arena.regenerateAfterDuel not false, on
            // the region of corner1 or else spawn1; blocks and entities are cleared and the arena
            // freed after the restore.
            if (plugin.getConfig().getBoolean("arena.regenerateAfterDuel", true) && worldEdit.isAvailable()) {
                Location region = arena.getCorner1() != null ? arena.getCorner1() : arena.getSpawn1();
                if (region != null) {
                    plugin.getScheduler().runAtLocation(region, () -> {
                        worldEdit.restoreSnapshot(arena);
                        clearPlacedBlocks(arena.getId());
                        clearArenaEntities(arena);
                        arena.setInUse(false);
                    });
                    return;
                }
                clearPlacedBlocks(arena.getId());
                clearArenaEntities(arena);
                arena.setInUse(false);
            } else {
                clearPlacedBlocks(arena.getId());
                clearArenaEntities(arena);
                arena.setInUse(false);
            }
        });
    }

    /**
     * Clears blocks and entities now, restores the snapshot if regeneration is on, then runs
     * afterReset one tick later on the global scheduler. With no arena it only waits the tick.
     */
    private void scheduleRoundReset(Arena arena, Runnable afterReset) {
        if (arena == null) {
            plugin.getScheduler().runLaterGlobal(1L, afterReset);
            return;
        }
        clearPlacedBlocks(arena.getId());
        clearArenaEntities(arena);
        if (worldEdit.isAvailable() && plugin.getConfig().getBoolean("arena.regenerateAfterDuel", true)) {
            Location region = arena.getCorner1() != null ? arena.getCorner1() : arena.getSpawn1();
            if (region != null) {
                plugin.getScheduler().runAtLocation(region, () -> {
                    worldEdit.restoreSnapshot(arena);
                    plugin.getScheduler().runLaterGlobal(1L, afterReset);
                });
                return;
            }
        }
        plugin.getScheduler().runLaterGlobal(1L, afterReset);
    }

    /**
     * Resolves UUIDs to online players and drops the rest, so the result can be shorter than the
     * set.
     */
    private List<Player> getPlayers(Set<UUID> uuids) {
        List<Player> players = new ArrayList<>();
        for (UUID uuid : uuids) {
            Player p = plugin.getServer().getPlayer(uuid);
            if (p != null && p.isOnline()) {
                players.add(p);
            }
        }
        return players;
    }

    /**
     * Turns a defeated player into a spectator in one-tick steps on their scheduler: force a
     * respawn with any exception ignored, then switch to spectator, teleport to the death spot or
     * else the arena's spectator spawn and play the defeat sound; one tick later, a player no
     * longer in spectator goes to spawn.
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
        Location targetLoc = deathLoc != null ? deathLoc : (arena != null ? arena.getSpectatorSpawn() : null);

        Sound finalSound = sound;
        plugin.getScheduler().runLaterAtEntity(loser, 1L, () -> {
            try {
                loser.spigot().respawn();
            } catch (Exception ignored) {
            }
            plugin.getScheduler().runLaterAtEntity(loser, 1L, () -> {
                loser.setGameMode(GameMode.SPECTATOR);
                if (targetLoc != null) {
                    loser.teleport(targetLoc);
                }
                loser.playSound(loser.getLocation(), finalSound, volume, pitch);
                plugin.getScheduler().runLaterAtEntity(loser, 1L, () -> {
                    if (loser.getGameMode() == GameMode.SPECTATOR) return;
                    plugin.getHotbarManager().sendToSpawn(loser);
                });
            });
        });
    }

    /**
     * Plays the configured victory sound, falling back to UI_TOAST_CHALLENGE_COMPLETE on an
     * unknown name.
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
     * Null ids are ignored; only the records are dropped, and blocks in the world stay until a
     * snapshot restore.
     */
    private void clearPlacedBlocks(String arenaId) {
        if (arenaId == null) {
            return;
        }
        placedBlocks.remove(arenaId);
    }

    /**
     * Removes every non-player entity inside the arena's corners. The max bounds get +1 so the box
     * covers the full corner blocks: corners at x 10 and 12 give a box from 10 to 13, spanning
     * blocks 10, 11 and 12. Without both corners or a world it does nothing.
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
        BoundingBox box = BoundingBox.of(
                new Vector(minX, minY, minZ),
                new Vector(maxX + 1, maxY + 1, maxZ + 1)
        );
        for (Entity entity : c1.getWorld().getNearbyEntities(box)) {
            if (entity instanceof Player) {
                continue;
            }
            entity.remove();
        }
    }

    private long blockKey(Location location) {
        return packBlock(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /**
     * Packs x into bits 38 and up, z into bits 12 to 37 and y into bits 0 to 11, keeping 26, 26
     * and 12 bits; x and z stay distinct within -33554432 to 33554431 and y within -2048 to 2047.
     * Example: x 1, y 64, z 2 gives (1 << 38) | (2 << 12) | 64 = 274877915200.
     */
    private long packBlock(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    /**
     * Broadcasts the escape to the match's online players and kills the escaping player by setting
     * health to 0 on their scheduler. Ignored outside a match or once it is ending.
     */
    public void handleEscape(Player player, Arena arena) {
        PartyMatch match = matches.get(player.getUniqueId());
        if (match == null || match.getState() == PartyMatch.State.ENDING) {
            return;
        }
        String msg = Text.color("&7&o" + player.getName() + " tried to escape the map");
        for (UUID uuid : match.getParticipants()) {
            Player p = plugin.getServer().getPlayer(uuid);
            if (p == null || !p.isOnline()) {
                continue;
            }
            p.sendMessage(msg);
        }
        plugin.getScheduler().runAtEntity(player, () -> player.setHealth(0.0));
    }

    /**
     * Starts the health loop for an arena only if its display is on and no loop runs yet; add
     * returns false for an arena already in the set.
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
     * One tick of the health loop: refreshes each online player's tab-list health with the whole
     * group, then runs again after 10 ticks. It stops, clearing both markers, when the display is
     * switched off, the match is gone or ending, or no player is online.
     */
    private void runHealthUpdateTick(String arenaId) {
        if (arenaId == null || !healthDisplays.contains(arenaId)) {
            activeHealthLoops.remove(arenaId);
            return;
        }
        PartyMatch match = getMatchByArena(arenaId);
        if (match == null || match.getState() == PartyMatch.State.ENDING) {
            healthDisplays.remove(arenaId);
            activeHealthLoops.remove(arenaId);
            return;
        }
        List<Player> members = getPlayers(match.getParticipants());
        if (members.isEmpty()) {
            healthDisplays.remove(arenaId);
            activeHealthLoops.remove(arenaId);
            return;
        }
        for (Player viewer : members) {
            TablistUtil.updateHealth(viewer, members);
        }
        plugin.getScheduler().runLaterGlobal(10L, () -> runHealthUpdateTick(arenaId));
    }

    /**
     * Linear scan over the distinct matches for the one using this arena; null when none does.
     */
    private PartyMatch getMatchByArena(String arenaId) {
        if (arenaId == null) {
            return null;
        }
        for (PartyMatch match : new HashSet<>(matches.values())) {
            if (arenaId.equals(match.getArenaId())) {
                return match;
            }
        }
        return null;
    }

    /**
     * Detaches a match from this manager: stops its health loop, drops its block records and each
     * participant's map and freeze entries, then empties its own collections, scores included.
     * Afterwards isInMatch is false for its players.
     */
    private void clearMatchRuntime(PartyMatch match) {
        if (match == null) return;
        String arenaId = match.getArenaId();
        if (arenaId != null) {
            healthDisplays.remove(arenaId);
            activeHealthLoops.remove(arenaId);
            clearPlacedBlocks(arenaId);
        }
        for (UUID uuid : new HashSet<>(match.getParticipants())) {
            matches.remove(uuid);
            frozen.remove(uuid);
        }
        // Must come after the loop above, which reads the participants to find their map entries.
        match.getParticipants().clear();
        match.getAlive().clear();
        match.getTeam().clear();
        match.getPlayerScore().clear();
        match.getTeamScore().clear();
    }
}
