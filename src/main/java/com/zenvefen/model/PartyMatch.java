/*
 * Holds the fixed setup of one party match (mode, arena id, gamemode id, round count) alongside
 * its changing round state. The state starts at COUNTDOWN and changes only through setState. The
 * getters hand out the live collections, so callers fill and update participants, alive players,
 * team numbers and scores in place. Nothing here keeps those collections consistent with one
 * another.
 */
package com.zenvefen.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PartyMatch {
    public enum Mode { ONE_V_ONE, TWO_V_TWO, FFA }
    public enum State { COUNTDOWN, ACTIVE, ENDING }

    private final Mode mode;
    private final String arenaId;
    private final String gamemodeId;
    private final int totalRounds;
    private final int requiredWins;
    private State state;

    /**
     * Like the other four collections, this starts empty and is filled only by callers through its
     * getter.
     */
    private final Set<UUID> participants = new HashSet<>();
    private final Set<UUID> alive = new HashSet<>();
    /**
     * The Integer values here and the keys of teamScore match only by the callers' own numbering,
     * since no code here links the two maps.
     */
    private final Map<UUID, Integer> team = new HashMap<>();
    private final Map<Integer, Integer> teamScore = new HashMap<>();
    private final Map<UUID, Integer> playerScore = new HashMap<>();

    public PartyMatch(Mode mode, String arenaId, String gamemodeId, int totalRounds) {
        this.mode = mode;
        this.arenaId = arenaId;
        this.gamemodeId = gamemodeId;
        this.totalRounds = totalRounds;
        // Integer division gives a strict majority: 3 rounds need 2 wins, 5 need 3, an even 4
        // needs 3, and 0 rounds still needs 1.
        this.requiredWins = (totalRounds / 2) + 1;
        this.state = State.COUNTDOWN;
    }

    public Mode getMode() {
        return mode;
    }

    public String getArenaId() {
        return arenaId;
    }

    public String getGamemodeId() {
        return gamemodeId;
    }

    public int getTotalRounds() {
        return totalRounds;
    }

    public int getRequiredWins() {
        return requiredWins;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * Returns the backing set itself, not a copy, and nothing here synchronizes access, so every
     * holder of this match sees the changes.
     */
    public Set<UUID> getParticipants() {
        return participants;
    }

    public Set<UUID> getAlive() {
        return alive;
    }

    public Map<UUID, Integer> getTeam() {
        return team;
    }

    public Map<Integer, Integer> getTeamScore() {
        return teamScore;
    }

    public Map<UUID, Integer> getPlayerScore() {
        return playerScore;
    }
}
