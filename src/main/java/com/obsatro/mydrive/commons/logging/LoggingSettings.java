/*
 * Reads logging options from the private "Logging" SharedPreferences file and writes them into the
 * static state of Logger and DataDumper. readAndApplySettings is the entry point; it applies the
 * log level first and then the data dumper flag. Any setting absent from the file keeps its
 * current value.
 */
package com.obsatro.mydrive.commons.logging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class LoggingSettings
{
    private static final String SHARED_PREFERENCES_NAME = "Logging";
    private static final String SHARED_PREFERENCES_LOGLEVEL = "loglevel";
    private static final String SHARED_PREFERENCES_DATADUMPER_ENABLED = "datadumper_enabled";

    private static final String LOGLEVEL_VERBOSE = "verbose";
    private static final String LOGLEVEL_WARNING = "warning";
    private static final String LOGLEVEL_ERROR = "error";
    private static final String LOGLEVEL_DEBUG = "debug";
    private static final String LOGLEVEL_INFO = "info";

    public static void readAndApplySettings(Context context)
    {
        SharedPreferences preferences =
                context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        setLogLevel(preferences);
        setDataDumperEnabled(preferences);
    }

    private static void setDataDumperEnabled(SharedPreferences preferences)
    {
        // The current flag is the default, so a missing key leaves DataDumper unchanged.
        DataDumper.ENABLED = preferences.getBoolean(SHARED_PREFERENCES_DATADUMPER_ENABLED, DataDumper.ENABLED);
    }

    private static void setLogLevel(SharedPreferences preferences)
    {
        // The null default separates a missing key, which is silently ignored, from an
        // unrecognised value, which is reported below.
        String loglevel = preferences.getString(SHARED_PREFERENCES_LOGLEVEL, null);
        if (loglevel != null)
        {

            // Matching is case-insensitive, e.g. "WARNING" or "Warning" select w; Locale.US keeps
            // lowercasing independent of the device locale.
            if (loglevel.toLowerCase(Locale.US).equals(LOGLEVEL_VERBOSE))
            {
                Logger.logLevel = Logger.LogLevel.v;
            }
            else if (loglevel.toLowerCase(Locale.US).equals(LOGLEVEL_WARNING))
            {
                Logger.logLevel = Logger.LogLevel.w;
            }
            else if (loglevel.toLowerCase(Locale.US).equals(LOGLEVEL_ERROR))
            {
                Logger.logLevel = Logger.LogLevel.e;
            }
            else if (loglevel.toLowerCase(Locale.US).equals(LOGLEVEL_INFO))
            {
                Logger.logLevel = Logger.LogLevel.i;
            }
            else if (loglevel.toLowerCase(Locale.US).equals(LOGLEVEL_DEBUG))
            {
                Logger.logLevel = Logger.LogLevel.d;
            }
            else
            {
                // Reports the level still in effect; logged at e, the highest priority, so it
                // passes any threshold.
                Logger.e(
                        "Could not read loglevel from preferences file, defaulting to LogLevel.%s",
                        Logger.logLevel.name());
            }
        }
    }
}
