/*
 * Holds one pending challenge from a requester to a target with a gamemode id, round count and
 * creation time in whatever unit the caller passes. All fields are final.
 */
package com.zenvefen.model;

import java.util.UUID;

public class DuelRequest {

    private final UUID requester;
    private final UUID target;
    private final String gamemodeId;
    private final int totalRounds;
    private final int requiredWins;
    private final long createdAt;

    public DuelRequest(UUID requester, UUID target, String gamemodeId, int totalRounds, long createdAt) {
        this.requester = requester;
        this.target = target;
        this.gamemodeId = gamemodeId;
        this.totalRounds = totalRounds;
        // Same rule as DuelMatch: 5 rounds give 3 wins, 4 rounds also give 3.
        this.requiredWins = (totalRounds / 2) + 1;
        this.createdAt = createdAt;
    }

    public UUID getRequester() {
        return requester;
    }

    public UUID getTarget() {
        return target;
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

    public long getCreatedAt() {
        return createdAt;
    }
}
