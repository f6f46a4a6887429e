/*
 * Gives each viewer a private scoreboard in place of their current one and records the old board,
 * so disablePrivateTablist can put it back. The private board holds a team that prefixes spectator
 * names gray and italic, and a below-name heart objective showing health plus absorption. State
 * lives in two static maps keyed by the viewer's UUID. The update methods enable the private board
 * on demand, so callers need no separate setup step. forget drops the state without changing the
 * player's scoreboard.
 */
package com.zenvefen.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public final class TablistUtil {
    private static final String TEAM_NAME = "sp_spec";
    private static final String HEALTH_TEAM_PREFIX = "sp_hp_";
    private static final String HEALTH_OBJECTIVE = "sp_hp";

    /**
     * ORIGINAL holds the board a viewer had before enabling. PRIVATE holds the board created for
     * them, and its key marks the viewer as enabled.
     */
    private static final Map<UUID, Scoreboard> ORIGINAL = new HashMap<>();
    private static final Map<UUID, Scoreboard> PRIVATE = new HashMap<>();

    private TablistUtil() {
    }

    public static void enablePrivateTablist(Player viewer) {
        if (viewer == null) {
            return;
        }
        UUID uuid = viewer.getUniqueId();
        // Returning early keeps repeated calls from recording the private board as the original.
        if (PRIVATE.containsKey(uuid)) {
            return;
        }

        // putIfAbsent keeps a board recorded earlier instead of overwriting it.
        ORIGINAL.putIfAbsent(uuid, viewer.getScoreboard());
        Scoreboard board = Bukkit.getScoreboardManager().getNewScoreboard();
        Team team = board.registerNewTeam(TEAM_NAME);
        team.setPrefix(ChatColor.GRAY.toString() + ChatColor.ITALIC);
        PRIVATE.put(uuid, board);
        viewer.setScoreboard(board);
    }

    public static void updateSpectators(Player viewer, Collection<Player> spectators) {
        if (viewer == null) {
            return;
        }
        enablePrivateTablist(viewer);

        Scoreboard board = PRIVATE.get(viewer.getUniqueId());
        if (board == null) {
            return;
        }

        Team team = board.getTeam(TEAM_NAME);
        // Recreates the team with the same prefix if something unregistered it from the board.
        if (team == null) {
            team = board.registerNewTeam(TEAM_NAME);
            team.setPrefix(ChatColor.GRAY.toString() + ChatColor.ITALIC);
        }

        // A null collection gives an empty set, which strips every current spectator from the
        // team.
        Set<String> desired = new HashSet<>();
        if (spectators != null) {
            for (Player spectator : spectators) {
                if (spectator == null) {
                    continue;
                }
                desired.add(spectator.getName());
            }
        }

        // Iterates a copy because entries are removed during the loop. Example: entries {A, B} and
        // spectators {B, C} remove A, add C and leave B in place.
        for (String entry : new HashSet<>(team.getEntries())) {
            if (!desired.contains(entry)) {
                team.removeEntry(entry);
            }
        }
        for (String entry : desired) {
            team.addEntry(entry);
        }
    }

    public static void updateHealth(Player viewer, Collection<Player> targets) {
        if (viewer == null) {
            return;
        }
        enablePrivateTablist(viewer);
        Scoreboard board = PRIVATE.get(viewer.getUniqueId());
        if (board == null) {
            return;
        }

        Objective objective = board.getObjective(HEALTH_OBJECTIVE);
        if (objective == null) {
            // A dummy objective only changes when this code sets scores.
            objective = board.registerNewObjective(HEALTH_OBJECTIVE, "dummy", ChatColor.RED + "\u2764");
        }
        // The slot and name are set on every call, so an existing objective is shown again below
        // names.
        objective.setDisplaySlot(DisplaySlot.BELOW_NAME);
        objective.setDisplayName(ChatColor.RED + "\u2764");

        // With null targets the objective still shows, with whatever scores it already had.
        if (targets == null) {
            return;
        }

        for (Player target : targets) {
            if (target == null) {
                continue;
            }
            // Each part is rounded up separately: health 7.5 and absorption 2.5 give 8 + 3 = 11.
            // max clamps the sum at 0.
            int health = (int) Math.ceil(target.getHealth());
            int absorption = (int) Math.ceil(target.getAbsorptionAmount());
            int value = Math.max(0, health + absorption);
            // Scores are keyed by player name, the entry the below-name display looks up.
            objective.getScore(target.getName()).setScore(value);
        }
    }

    public static void clearHealth(Player viewer) {
        if (viewer == null) {
            return;
        }
        Scoreboard board = PRIVATE.get(viewer.getUniqueId());
        if (board == null) {
            return;
        }
        Objective objective = board.getObjective(HEALTH_OBJECTIVE);
        if (objective != null) {
            // Unregistering removes the below-name display; the next updateHealth registers the
            // objective again.
            objective.unregister();
        }
    }

    public static void disablePrivateTablist(Player viewer) {
        if (viewer == null) {
            return;
        }
        UUID uuid = viewer.getUniqueId();
        // The original board is restored only if one was recorded; the state is dropped either
        // way.
        Scoreboard original = ORIGINAL.remove(uuid);
        PRIVATE.remove(uuid);
        if (original != null) {
            viewer.setScoreboard(original);
        }
    }

    /**
     * Clears both maps without setting any scoreboard on the player.
     */
    public static void forget(UUID uuid) {
        if (uuid == null) {
            return;
        }
        ORIGINAL.remove(uuid);
        PRIVATE.remove(uuid);
    }

    /**
     * Returns the first 12 hex digits of the UUID with dashes removed, e.g. 123e4567-e89b-12d3-...
     * gives 123e4567e89b.
     */
    private static String shortId(UUID uuid) {
        String raw = uuid.toString().replace("-", "");
        return raw.substring(0, 12);
    }
}
