/*
 * Declares the persistence calls for friend lists and party membership; init may throw a checked
 * exception, and close defaults to a no-op.
 */
package com.zenvefen.storage;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

public interface SocialStorage {
    void init() throws Exception;

    Map<UUID, Set<UUID>> loadFriends();

    void saveFriends(Map<UUID, Set<UUID>> friends);

    void saveParty(com.zenvefen.model.Party party);

    void removeParty(UUID leader);

    void removeMember(UUID member);

    void clearParties();

    /**
     * Releases what init opened.
     */
    default void close() {
    }
}
