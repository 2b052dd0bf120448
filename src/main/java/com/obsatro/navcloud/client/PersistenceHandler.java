package com.obsatro.navcloud.client;

import javax.annotation.Nullable;

/**
 * Stores the NavCloud client's key/value state (session, OAuth, consent...), per user.
 */
public interface PersistenceHandler {

    /** Stores the value under the key for the user (no user: a global key); a null value removes it. */
    void persistKeyValuePair(@Nullable String userId, String key, @Nullable String value);

    @Nullable
    String getPersistedKeyValue(@Nullable String userId, String key);

    /** The last user a value was stored for. */
    @Nullable
    String getLastUserId();

    /** Removes every value stored for the user. */
    void deleteUserData(String userId);
}
