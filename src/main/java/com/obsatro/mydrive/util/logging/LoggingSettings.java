/*
 * Reads the private "Logging" shared preferences and applies them to the static logging switches:
 * the loglevel string sets Logger.logLevel and the datadumper_enabled flag sets
 * DataDumper.ENABLED. A missing key leaves the matching current value in place, so settings
 * applied earlier survive. Call readAndApplySettings with an application context; it overwrites
 * whatever those static fields held at call time.
 */
package com.obsatro.mydrive.util.logging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Logging class to load the shared preferences.
 * <p>
 * Sets logging properties to the read values.
 * </p>
 */
public class LoggingSettings {

    private static final String SHARED_PREFERENCES_NAME = "Logging";

    private static final String SHARED_PREFERENCES_LOGLEVEL = "loglevel";
    private static final String SHARED_PREFERENCES_DATADUMPER_ENABLED = "datadumper_enabled";

    private static final String LOGLEVEL_DEBUG = "debug";
    private static final String LOGLEVEL_VERBOSE = "verbose";
    private static final String LOGLEVEL_INFO = "info";
    private static final String LOGLEVEL_WARNING = "warning";
    private static final String LOGLEVEL_ERROR = "error";

    /**
     * Read settings and apply them.
     *
     * @param appContext Android application context.
     */
    public static void readAndApplySettings(final Context appContext) {
        final SharedPreferences pref = appContext.getSharedPreferences(SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE);

        setLogLevel(pref);
        setDataDumperEnabled(pref);
    }

    private static void setDataDumperEnabled(final SharedPreferences pref) {
        // The current value is the fallback, so an absent key keeps it unchanged.
        DataDumper.ENABLED = pref.getBoolean(SHARED_PREFERENCES_DATADUMPER_ENABLED,
                DataDumper.ENABLED);
    }

    private static void setLogLevel(final SharedPreferences pref) {
        // Null means the key is absent; the level is then left as is, with no error logged.
        String logLevelString = pref.getString(SHARED_PREFERENCES_LOGLEVEL, null);
        if (logLevelString != null) {
            // Matching lowercases with Locale.US, so "DEBUG" or "Debug" also match whatever the
            // device locale.
            if (logLevelString.toLowerCase(Locale.US).equals(LOGLEVEL_VERBOSE)) {
                Logger.logLevel = Logger.LogLevel.v;
            } else if (logLevelString.toLowerCase(Locale.US).equals(LOGLEVEL_WARNING)) {
                Logger.logLevel = Logger.LogLevel.w;
            } else if (logLevelString.toLowerCase(Locale.US).equals(LOGLEVEL_ERROR)) {
                Logger.logLevel = Logger.LogLevel.e;
            } else if (logLevelString.toLowerCase(Locale.US).equals(LOGLEVEL_INFO)) {
                Logger.logLevel = Logger.LogLevel.i;
            } else if (logLevelString.toLowerCase(Locale.US).equals(LOGLEVEL_DEBUG)) {
                Logger.logLevel = Logger.LogLevel.d;
            } else {
                // Any other string logs an error and keeps the level already set.
                Logger.e("Could not read loglevel from preferences file, defaulting to LogLevel.%s",
                        Logger.logLevel.name());
            }
        }
    }
}
