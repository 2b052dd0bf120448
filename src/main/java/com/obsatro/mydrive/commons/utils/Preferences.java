/*
 * Reads and writes typed values in the application's default SharedPreferences, always reached
 * through the application context so every caller shares one store. Store methods use apply, which
 * updates the in-memory map at once and writes to disk in the background. Get methods take a
 * caller default that is returned when the key is absent. Two private helpers scramble strings on
 * the way in and unscramble them on the way out. A value stored with
 * storeStringPreferenceSimpleEncryption must therefore be read with
 * getStringPreferenceSimpleDecryption.
 */
package com.obsatro.mydrive.commons.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Set;

/**
 * Helper class for storing and retrieving preferences values with the {@link android.content.SharedPreferences} mechanism.
 * It internally uses the default {@link android.content.SharedPreferences} of the application.
 */
public final class Preferences {

    /**
     * Keys are plain strings in one flat store, so two constants with the same text would
     * overwrite each other's values.
     */
    public static final String NAVCLOUD_TOKEN = "NavCloud";
    public static final String NAVCLOUD_TOKEN_IDENTIFIER = "NavCloudIdentifier";

    public static final String SHARED_PREFERENCES_AUTHENTICATION_IN_PROGRESS = "pref_authentication_in_progress";
    public static final String SHARED_PREFERENCES_SHOW_NAVCLOUD_REMINDER = "preference_show_navcloud_reminder";

    public static final String PREFERENCE_ORDER_CONTACTS_BY_NAME = "PREFERENCE_ORDER_CONTACTS_BY_NAME";
    public static final String PREFERENCE_LOCALE_FOR_SELECTED_UNITS = "PREFERENCE_LOCALE_FOR_SELECTED_UNITS";
    public static final String PREVIOUS_APP_VERSION_MAJOR = "previous_app_version_major";
    public static final String PREVIOUS_APP_VERSION_MINOR = "previous_app_version_minor";
    public static final String PREFERENCE_COOKIES = "gor_cookies";
    public static final String SHARED_PREFERENCES_PRIVACY_AGREEMENT_ACCEPTED_STATE = "pref_privacy_agreement_state";
    public static final String FIRST_TIME_OPENED_MY_ROUTES = "preference_first_time_opened_my_routes";
    public static final String FIRST_TIME_OPENED_ROAD_TRIPS = "preference_first_time_opened_road_trips";
    public static final String SAVE_MY_ROUTE_POPUP_IS_ENABLED = "save_my_route_popup_is_enabled";
    public static final String PREFERENCE_NUMBER_ALTERNATIVE_ROUTES = "pref_nr_alternative_routes";

    public static void storeBooleanPreference(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(key, defaultValue);
    }

    public static void storeStringPreference(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putString(key, value).apply();
    }

    public static void storeStringSetPreference(Context context, String key, Set<String> value) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putStringSet(key, value).apply();
    }

    /**
     * A null or empty value is turned into null by the encoder, and putString with null removes
     * the key.
     */
    public static void storeStringPreferenceSimpleEncryption(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putString(key, caesarCipherEncrypt(value)).apply();
    }

    public static void storeIntegerPreference(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putInt(key, value).apply();
    }

    public static int getIntegerPreference(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt(key, defaultValue);
    }

    public static String getStringPreference(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(key, defaultValue);
    }


    /**
     * Returns null, not an empty set, when the key is missing.
     */
    public static Set<String> getStringSetPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getStringSet(key, null);
    }

    /**
     * The default value also goes through decryption, so it must be null, empty (both yield null)
     * or already in scrambled form. A plain-text default would be decoded into other text or fail
     * in Base64.decode.
     */
    public static String getStringPreferenceSimpleDecryption(Context context, String key, String defaultValue) {
        return caesarCipherDecrypt(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(key, defaultValue));
    }

    public static boolean isPreferenceSet(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).contains(key);
    }

    public static void clearPreference(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().remove(key).apply();
    }

    /**
     * Wipes every key in the default store, not just the constants listed here.
     */
    public static void clearAllPreferences(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().clear().apply();
    }

    /**
     * Matches by case-sensitive substring anywhere in the key, so an empty key returns every
     * stored key. Only key names are returned, not values.
     */
    public static ArrayList<String> getPreferencesByPartialKey(Context context, String key) {
        ArrayList<String> foundPrefKeys = new ArrayList<>();
        for (String k : PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getAll().keySet()) {
            if (k.contains(key)) {
                foundPrefKeys.add(k);
            }
        }
        return foundPrefKeys;
    }

    /**
     * Encoding runs in three steps: Base64 of the string's bytes in the platform default charset,
     * then reversal of the Base64 text, then adding 4 to each char. For example, Base64 text ab12
     * reverses to 21ba and then becomes 65fe. A null or empty input returns null.
     */
    static private String caesarCipherEncrypt(String s) {
        if (android.text.TextUtils.isEmpty(s))
            return null;

        int offset = 4;

        String convertedString = Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
        convertedString = new StringBuffer(convertedString).reverse().toString();
        char[] b = convertedString.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (char c : b) {
            c += offset;
            sb.append(c);
        }

        return sb.toString();
    }

    /**
     * Undoes the encoder in reverse order: subtract 4 from each char, reverse, then Base64-decode
     * into a String with the default charset. So 65fe becomes 21ba, then ab12, then its decoded
     * bytes. A null or empty input returns null.
     */
    static private String caesarCipherDecrypt(String s) {
        if (android.text.TextUtils.isEmpty(s))
            return null;
        int offset = 4;

        char[] b = s.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (char c : b) {
            c -= offset;
            sb.append(c);
        }

        String result = new StringBuffer(sb.toString()).reverse().toString();

        return new String(Base64.decode(result, Base64.NO_WRAP));
    }
}
