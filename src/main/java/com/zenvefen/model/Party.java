package com.zenvefen.model;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * A party. The leader is also a member. Members keep the order they joined in, which decides who
 * plays and on which team in party matches.
 */
public class Party {
    private UUID leader;
    private final Set<UUID> members = new LinkedHashSet<>();

    public Party(UUID leader) {
        this.leader = leader;
        this.members.add(leader);
    }

    public UUID getLeader() {
        return leader;
    }

    public void setLeader(UUID leader) {
        this.leader = leader;
    }

    /**
     * The live set: callers add and remove members through it.
     */
    public Set<UUID> getMembers() {
        return members;
    }

    public boolean isMember(UUID uuid) {
        return members.contains(uuid);
    }
}
