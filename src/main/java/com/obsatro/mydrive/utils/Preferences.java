package com.obsatro.mydrive.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Set;

/**
 * Static helpers over the default SharedPreferences. Every method goes through the application
 * context, so all callers share one file. Writes use apply(), which returns before the data
 * reaches disk and reports no failure.
 */
public final class Preferences {
    public static final String SHARED_PREFERENCES_AUTHENTICATION_IN_PROGRESS = "pref_authentication_in_progress";
    public static final String PREFERENCE_NUMBER_ALTERNATIVE_ROUTES = "pref_nr_alternative_routes";
    public static final String PREFERENCE_LOCALE_FOR_SELECTED_UNITS = "PREFERENCE_LOCALE_FOR_SELECTED_UNITS";
    public static final String SHARED_PREFERENCES_SHOW_NAVCLOUD_REMINDER = "preference_show_navcloud_reminder";
    public static final String APP_ID_KEY_PREFIX = "APP_ID_KEY-";
    public static final String NAVCLOUD_TOKEN = "NavCloud";

    public static final String FIRST_TIME_OPENED_ROAD_TRIPS = "preference_first_time_opened_road_trips";
    public static final String FIRST_TIME_OPENED_MY_ROUTES = "preference_first_time_opened_my_routes";
    public static final String NEW_ROUTES = "preference_new_routes";

    public static final String PND_PAIRED = "PND_PAIRED";
    public static final String PAIRING_NEEDED = "PAIRING_NEEDED";

    public static final String SHARED_PREFERENCES_SELECTED_DEVICE = "preference_selected_device";
    public static final String SHARED_PREFERENCES_SELECTED_DEVICE_UNCONFIRMED = "preference_selected_device_unconfirmed";

    public static final String SHARED_PREFERENCES_PRIVACY_AGREEMENT_ACCEPTED_STATE = "pref_privacy_agreement_state";
    public final static String PREFERENCE_CONNECT_PND_ACTIVITY_CONNECTED = "PREFERENCE_CONNECT_PND_ACTIVITY_CONNECTED";

    public static final String PREFERENCE_ORDER_CONTACTS_BY_NAME = "PREFERENCE_ORDER_CONTACTS_BY_NAME";

    public static final String PHONE_CALL_APP_ID = "PHONE";
    public static final String SMS_APP_ID = "SMS";

    public static final String SAVE_MY_ROUTE_POPUP_IS_ENABLED = "save_my_route_popup_is_enabled";
    public static final String PREVIOUS_APP_VERSION_MAJOR = "previous_app_version_major";
    public static final String PREVIOUS_APP_VERSION_MINOR = "previous_app_version_minor";

    /**
     * Saves a boolean in SharedPreferences.
     *
     * @param context app context
     * @param key     name of the entry
     * @param value   the entry
     */
    public static void storeBooleanPreference(final Context context, final String key, final boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putBoolean(key, value).apply();
    }

    /**
     * Gets a boolean from the SharedPreferences.
     *
     * @param context      app context
     * @param key          name of the entry
     * @param defaultValue default value if the key/value pair is not present
     * @return the entry
     */
    public static boolean getBooleanPreference(final Context context, final String key, final boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(key, defaultValue);
    }

    /**
     * Saves a String in SharedPreferences.
     *
     * @param context app context
     * @param key     name of the entry
     * @param value   the entry
     */
    public static void storeStringPreference(final Context context, final String key, final String value) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putString(key, value).apply();
    }

    public static void storeStringSetPreference(final Context context, final String key, final Set<String> value) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putStringSet(key, value).apply();
    }

    /**
     * Saves an encrypted String in SharedPreferences.
     *
     * @param context app context
     * @param key     name of the entry
     * @param value   the entry
     */
    public static void storeStringPreferenceSimpleEncryption(final Context context, final String key, final String value) {
        // An empty or null value is encoded as null, and putString with null removes the key
        // instead of storing an empty string.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putString(key, caesarCipherEncrypt(value)).apply();
    }

    /**
     * Saves an integer in SharedPreferences.
     *
     * @param context app context
     * @param key     name of the entry
     * @param value   the entry
     */
    public static void storeIntegerPreference(final Context context, final String key, final int value) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putInt(key, value).apply();
    }

    /**
     * Gets an integer from the SharedPreferences.
     *
     * @param context      app context
     * @param key          name of the entry
     * @param defaultValue default value if the key/value pair is not present
     * @return the entry
     */
    public static int getIntegerPreference(final Context context, final String key, final int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt(key, defaultValue);
    }

    /**
     * Gets an String from the SharedPreferences.
     *
     * @param context      app context
     * @param key          name of the entry
     * @param defaultValue default value if the key/value pair is not present
     * @return the entry
     */
    public static String getStringPreference(final Context context, final String key, final String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(key, defaultValue);
    }

    public static Set<String> getStringSetPreference(final Context context, final String key) {
        // Returns null when the key is absent.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getStringSet(key, null);
    }

    /**
     * Gets an encrypted String from the SharedPreferences.
     *
     * @param context      app context
     * @param key          name of the entry
     * @param defaultValue default value if the key/value pair is not present
     * @return the entry
     */
    public static String getStringPreferenceSimpleDecryption(final Context context, final String key, final String defaultValue) {
        // The default also goes through decoding, so a non-empty default must already be in
        // encoded form; a missing key with an empty or null default, or an empty stored value,
        // gives null.
        final String prefenceValue = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(key, defaultValue);
        return caesarCipherDecrypt(prefenceValue);
    }

    /**
     * Checks if the preference is already set.
     *
     * @param context app context
     * @param key     name of the entry
     */
    public static boolean isPreferenceSet(final Context context, final String key) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).contains(key);
    }

    /**
     * Clears one preference
     *
     * @param context app context
     * @param key     name of the entry
     */
    public static void clearPreference(final Context context, final String key) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().remove(key).apply();
    }

    /**
     * Clears all sharedPreferences
     *
     * @param context app context
     */
    public static void clearAllPreferences(final Context context) {
        // Removes every key in the default file, including keys written by other code that uses
        // it.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().clear().apply();
    }

    /**
     * Uses partialKey to fetch preferences and return their keys.
     *
     * @param context    app context
     * @param partialKey name of the entry
     * @return The list of preference keys in the form of an ArrayList
     */
    public static ArrayList<String> getPreferencesByPartialKey(final Context context, final String partialKey) {
        // Keys match when partialKey occurs anywhere in them, not only as a prefix; an empty
        // partialKey returns every key. Order follows the map's key set.
        final ArrayList<String> foundKeys = new ArrayList<>();
        for (final String key : PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getAll().keySet()) {
            if (key.contains(partialKey)) {
                foundKeys.add(key);
            }
        }
        return foundKeys;
    }

    /**
     * Encoding is Base64 of the string's bytes, reversed, then every character shifted up by 4.
     * Example: "hi" gives Base64 "aGk=", reversed "=kGa", shifted "AoKe". Empty or null input
     * gives null.
     */
    private static String caesarCipherEncrypt(final String clearString) {
        if (TextUtils.isEmpty(clearString)) {
            return null;
        }
        final String base64String = Base64.encodeToString(clearString.getBytes(), Base64.NO_WRAP);
        final String reversedBase64String = new StringBuffer(base64String).reverse().toString();
        final StringBuilder encryptedString = new StringBuilder();
        for (int i = 0; i < reversedBase64String.length(); i++) {
            encryptedString.append((char) (reversedBase64String.charAt(i) + 4));
        }
        return encryptedString.toString();
    }

    /**
     * Undoes the encoding steps in reverse order: shift down by 4, reverse, Base64 decode. Input
     * not produced by the encoder can make Base64.decode throw IllegalArgumentException.
     */
    private static String caesarCipherDecrypt(final String base64AndReversedAndEncrypted) {
        if (TextUtils.isEmpty(base64AndReversedAndEncrypted)) {
            return null;
        }
        final StringBuilder decryptedString = new StringBuilder();
        for (int i = 0; i < base64AndReversedAndEncrypted.length(); i++) {
            decryptedString.append((char) (base64AndReversedAndEncrypted.charAt(i) - 4));
        }
        final String base64String = new StringBuffer(decryptedString.toString()).reverse().toString();
        return new String(Base64.decode(base64String, Base64.NO_WRAP));
    }
}
