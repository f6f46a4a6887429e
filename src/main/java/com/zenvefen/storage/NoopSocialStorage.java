/*
 * Implements SocialStorage without persistence: init, every save and every removal do nothing, and
 * loadFriends always reports no friends.
 */
package com.zenvefen.storage;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class NoopSocialStorage implements SocialStorage {
    @Override
    public void init() {
    }

    @Override
    public Map<UUID, Set<UUID>> loadFriends() {
        // Collections.emptyMap is immutable, so callers cannot add entries to it.
        return Collections.emptyMap();
    }

    @Override
    public void saveFriends(Map<UUID, Set<UUID>> friends) {
    }

    @Override
    public void saveParty(com.zenvefen.model.Party party) {
    }

    @Override
    public void removeParty(UUID leader) {
    }

    @Override
    public void removeMember(UUID member) {
    }

    @Override
    public void clearParties() {
    }
}
