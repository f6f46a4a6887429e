/*
 * Holds three separate per-player on/off flags for duel requests, party invites and friend
 * requests. The constructor sets all three, and each flag has its own getter and setter.
 */
package com.zenvefen.model;

public class PlayerSettings {
    private boolean duelRequests;
    private boolean partyInvites;
    private boolean friendRequests;

    /**
     * There are no defaults and no validation, so every caller must supply all three values
     * explicitly.
     */
    public PlayerSettings(boolean duelRequests, boolean partyInvites, boolean friendRequests) {
        this.duelRequests = duelRequests;
        this.partyInvites = partyInvites;
        this.friendRequests = friendRequests;
    }

    public boolean isDuelRequests() {
        return duelRequests;
    }

    public void setDuelRequests(boolean duelRequests) {
        this.duelRequests = duelRequests;
    }

    public boolean isPartyInvites() {
        return partyInvites;
    }

    public void setPartyInvites(boolean partyInvites) {
        this.partyInvites = partyInvites;
    }

    public boolean isFriendRequests() {
        return friendRequests;
    }

    public void setFriendRequests(boolean friendRequests) {
        this.friendRequests = friendRequests;
    }
}
