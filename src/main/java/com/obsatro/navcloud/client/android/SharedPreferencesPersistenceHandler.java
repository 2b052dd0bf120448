/*
 * Stores string values in SharedPreferences, optionally scoped to a user by prefixing the key with
 * the user id and a dash, and remembers under a fixed key the last user for whom a value was
 * written. Reads return null for missing entries and for entries that are not strings. Deleting a
 * user's data removes every entry with that user's prefix. Writes go through an editor and
 * apply(), which updates memory at once and disk later.
 */
package com.obsatro.navcloud.client.android;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obsatro.navcloud.client.PersistenceHandler;

import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of {@link PersistenceHandler} that uses {@link SharedPreferences}.
 */
@ParametersAreNonnullByDefault
public class SharedPreferencesPersistenceHandler implements PersistenceHandler {
    /**
     * Kept without a user prefix; updated by each non-null user-scoped write, never by removals.
     */
    private static final String LAST_USER_ID_KEY = "LAST_USER_ID";

    private static final Logger LOGGER = LoggerFactory.getLogger(SessionManager.class);

    private final SharedPreferences sharedPreferences;

    /**
     * Keys of the entries that are persisted through the {@link PersistenceHandler}.
     */
    public enum PersistenceKey {
        SESSION, OAUTH, SELECTOR, LINK_IDENTIFIER, CONSENT
    }

    public SharedPreferencesPersistenceHandler(SharedPreferences sharedPreferences) {
        checkNotNull(sharedPreferences);
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * E.g. user u1 and key OAUTH give u1-OAUTH.
     */
    private static String getCombinedKey(String userId, String key) {
        return userId + "-" + key;
    }

    @Override
    public void persistKeyValuePair(@Nullable String userId, String key, @Nullable String value) {
        checkNotNull(key);
        Editor editor = this.sharedPreferences.edit();
        String realKey = userId != null ? getCombinedKey(userId, key) : key;
        if (value == null) {
            editor.remove(realKey);
        } else {
            editor.putString(realKey, value);
            if (userId != null) {
                editor.putString(LAST_USER_ID_KEY, userId);
            }
        }
        editor.apply();
    }

    @Nullable
    @Override
    public String getPersistedKeyValue(@Nullable String userId, String key) {
        String result;
        try {
            if (userId == null) {
                result = this.sharedPreferences.getString(key, null);
            } else {
                result = this.sharedPreferences.getString(getCombinedKey(userId, key), null);
            }
        } catch (ClassCastException ex) {
            result = null;
        }
        return result;
    }

    @Nullable
    @Override
    public String getLastUserId() {
        String result;
        try {
            result = this.sharedPreferences.getString(LAST_USER_ID_KEY, null);
        } catch (ClassCastException ex) {
            result = null;
        }
        return result;
    }

    @Override
    public void deleteUserData(String userId) {
        Editor editor = this.sharedPreferences.edit();

        // Removals are staged on the editor, so the key set being iterated is not changed during
        // the loop.
        Set<String> keySet = this.sharedPreferences.getAll().keySet();
        LOGGER.debug("Keyset - {}", keySet);
        for (String key : keySet) {
            // For user u1 this matches keys starting with u1-, plus any key containing
            // global_personal_data whatever its user.
            if (key.startsWith(getCombinedKey(userId, ""))
                    || key.contains("global_personal_data")) {
                editor.remove(key);
            }
        }
        editor.apply();

    }
}
