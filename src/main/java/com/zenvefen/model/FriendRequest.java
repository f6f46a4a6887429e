package com.zenvefen.model;

import java.util.UUID;

/**
 * A pending friend request. createdAt is stored exactly as the caller passes it.
 */
public class FriendRequest {

    private final UUID requester;
    private final UUID target;
    private final long createdAt;

    public FriendRequest(UUID requester, UUID target, long createdAt) {
        this.requester = requester;
        this.target = target;
        this.createdAt = createdAt;
    }
}
