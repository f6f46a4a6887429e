/*
 * Holds one running duel between two players: arena and gamemode ids, a phase, the round count and
 * per-colour scores. The constructor derives the wins needed as half the rounds plus one and
 * randomly assigns the red and blue sides. Phase changes and score increments are made by callers;
 * nothing here checks transitions or compares scores to the wins needed.
 */
package com.zenvefen.model;

import java.util.UUID;

public class DuelMatch {

    private final UUID player1;
    private final UUID player2;
    private final String arenaId;
    private final String gamemodeId;
    private State state;
    private final int totalRounds;
    private final int requiredWins;
    private int redScore;
    private int blueScore;
    private final UUID redPlayer;
    private final UUID bluePlayer;

    public enum State {
        COUNTDOWN,
        ACTIVE,
        ENDING
    }

    public DuelMatch(UUID player1, UUID player2, String arenaId, String gamemodeId, int totalRounds) {
        this.player1 = player1;
        this.player2 = player2;
        this.arenaId = arenaId;
        this.gamemodeId = gamemodeId;
        this.state = State.COUNTDOWN;
        this.totalRounds = totalRounds;
        // Integer division gives a majority: 3 rounds need 2 wins, 5 need 3, and an even 4 needs
        // 3.
        this.requiredWins = (totalRounds / 2) + 1;
        // Each player has an even chance of being red; the other becomes blue.
        if (Math.random() < 0.5) {
            this.redPlayer = player1;
            this.bluePlayer = player2;
        } else {
            this.redPlayer = player2;
            this.bluePlayer = player1;
        }
    }

    public UUID getPlayer1() {
        return player1;
    }

    public UUID getPlayer2() {
        return player2;
    }

    public String getArenaId() {
        return arenaId;
    }

    public String getGamemodeId() {
        return gamemodeId;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public int getTotalRounds() {
        return totalRounds;
    }

    public int getRequiredWins() {
        return requiredWins;
    }

    public int getRedScore() {
        return redScore;
    }

    public int getBlueScore() {
        return blueScore;
    }

    public void incrementRedScore() {
        redScore++;
    }

    public void incrementBlueScore() {
        blueScore++;
    }

    public UUID getRedPlayer() {
        return redPlayer;
    }

    public UUID getBluePlayer() {
        return bluePlayer;
    }

    /**
     * Any id other than the red player's, including the blue player's, gives false.
     */
    public boolean isRed(UUID uuid) {
        return redPlayer.equals(uuid);
    }
}
