package com.zenvefen.model;

import java.util.UUID;

/**
 * A pending party invite. createdAt is stored exactly as the caller passes it.
 */
public class PartyInvite {

    private final UUID inviter;
    private final UUID target;
    private final long createdAt;

    public PartyInvite(UUID inviter, UUID target, long createdAt) {
        this.inviter = inviter;
        this.target = target;
        this.createdAt = createdAt;
    }
}
