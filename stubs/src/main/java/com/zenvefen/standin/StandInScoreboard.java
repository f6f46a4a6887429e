// Part of the stand-in server for the ZenveFen build and tests: an in-memory scoreboard.
package com.zenvefen.standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

public final class StandInScoreboard implements Scoreboard {
    private final Map<String, TeamImpl> teams = new LinkedHashMap<>();
    private final Map<String, ObjectiveImpl> objectives = new LinkedHashMap<>();

    @Override
    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        }
        TeamImpl team = new TeamImpl(name);
        teams.put(name, team);
        return team;
    }

    @Override
    public Team getTeam(String name) {
        return teams.get(name);
    }

    @Override
    public Objective registerNewObjective(String name, String criteria, String displayName) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        // The criteria argument is dropped here, while the real objective keeps it for
        // getCriteria.
        ObjectiveImpl objective = new ObjectiveImpl(name, displayName);
        objectives.put(name, objective);
        return objective;
    }

    @Override
    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    static final class Manager implements ScoreboardManager {
        private final Scoreboard main = new StandInScoreboard();

        @Override
        public Scoreboard getMainScoreboard() {
            return main;
        }

        @Override
        public Scoreboard getNewScoreboard() {
            return new StandInScoreboard();
        }
    }

    private final class TeamImpl implements Team {
        private final String name;
        private final Set<String> entries = new LinkedHashSet<>();
        private String prefix = "";

        private TeamImpl(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getPrefix() {
            return prefix;
        }

        @Override
        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Set<String> getEntries() {
            // The real team returns an immutable set; this copy can be changed without touching
            // the team.
            return new HashSet<>(entries);
        }

        /**
         * Moves the entry out of any other team of this scoreboard.
         */
        @Override
        public void addEntry(String entry) {
            for (TeamImpl team : teams.values()) {
                team.entries.remove(entry);
            }
            entries.add(entry);
        }

        @Override
        public boolean removeEntry(String entry) {
            return entries.remove(entry);
        }

        @Override
        public boolean hasEntry(String entry) {
            return entries.contains(entry);
        }
    }

    private final class ObjectiveImpl implements Objective {
        private final String name;
        private final Map<String, Integer> scores = new HashMap<>();
        private String displayName;
        private DisplaySlot slot;
        private boolean registered = true;

        private ObjectiveImpl(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public DisplaySlot getDisplaySlot() {
            return slot;
        }

        /**
         * An objective already shown in that slot leaves it.
         */
        @Override
        public void setDisplaySlot(DisplaySlot slot) {
            for (ObjectiveImpl other : objectives.values()) {
                if (other.slot == slot) {
                    other.slot = null;
                }
            }
            this.slot = slot;
        }

        @Override
        public Score getScore(String entry) {
            // Only getScore checks registration here, and the returned Score never does, while in
            // the real objective its other methods, and its scores' getScore and setScore, also
            // throw IllegalStateException once it is unregistered.
            if (!registered) {
                throw new IllegalStateException("Unregistered scoreboard component");
            }
            return new Score() {
                @Override
                public String getEntry() {
                    return entry;
                }

                @Override
                public int getScore() {
                    return scores.getOrDefault(entry, 0);
                }

                @Override
                public void setScore(int score) {
                    scores.put(entry, score);
                }
            };
        }

        @Override
        public void unregister() {
            registered = false;
            objectives.remove(name);
        }
    }
}
