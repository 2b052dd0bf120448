/*
 * Reads the private "Logging" shared preferences and copies them into the static logging switches:
 * the level name goes into Logger.logLevel and the hex-dump flag into DataDumper.ENABLED. Both
 * targets are plain static fields, so these values hold until something else overwrites them, such
 * as Logger.setLogLevelFromLibrary.
 */
package com.obsatro.mydrive.notifications.utils.logging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Class to be used to read and apply saved logging settings when app is starting.
 */
public class LoggingSettings {

  private static final String SHARED_PREFERENCES_LOGLEVEL = "loglevel";
  private static final String SHARED_PREFERENCES_NAME = "Logging";
  private static final String SHARED_PREFERENCES_DATADUMPER_ENABLED = "datadumper_enabled";
  private static final String LOGLEVEL_VERBOSE = "verbose";
  private static final String LOGLEVEL_WARNING = "warning";
  private static final String LOGLEVEL_ERROR = "error";
  private static final String LOGLEVEL_INFO = "info";
  private static final String LOGLEVEL_DEBUG = "debug";

  public static void readAndApplySettings(Context context) {
    SharedPreferences sharedPreferences =
            context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
    setLogLevel(sharedPreferences);
    setDataDumperEnabled(sharedPreferences);
  }

  private static void setDataDumperEnabled(SharedPreferences sharedPreferences) {
    // Passing the current flag as the default leaves it unchanged when the key is missing.
    DataDumper.ENABLED = sharedPreferences.getBoolean(SHARED_PREFERENCES_DATADUMPER_ENABLED,
                                                      DataDumper.ENABLED);
  }

  private static void setLogLevel(SharedPreferences sharedPreferences) {
    String parsedLevel = null;

    // A missing key returns the null default, so the level is left as it is and nothing is logged.
    parsedLevel = sharedPreferences.getString(SHARED_PREFERENCES_LOGLEVEL, parsedLevel);
    if (null != parsedLevel) {
      // Names match regardless of case under Locale.US, so "Debug" or "DEBUG" select LogLevel.d
      // without locale-specific case rules.
      if (parsedLevel.toLowerCase(Locale.US).equals(LOGLEVEL_VERBOSE)) {
        Logger.logLevel = Logger.LogLevel.v;
      } else if (parsedLevel.toLowerCase(Locale.US).equals(LOGLEVEL_WARNING)) {
        Logger.logLevel = Logger.LogLevel.w;
      } else if (parsedLevel.toLowerCase(Locale.US).equals(LOGLEVEL_ERROR)) {
        Logger.logLevel = Logger.LogLevel.e;
      } else if (parsedLevel.toLowerCase(Locale.US).equals(LOGLEVEL_INFO)) {
        Logger.logLevel = Logger.LogLevel.i;
      } else if (parsedLevel.toLowerCase(Locale.US).equals(LOGLEVEL_DEBUG)) {
        Logger.logLevel = Logger.LogLevel.d;
      } else {
        // An unknown name keeps the current level; Logger.e is used because error messages pass
        // the level check at every setting.
        Logger.e("Could not read loglevel from preferences file, defaulting to LogLevel.%s", Logger.logLevel.name());
      }
    }
  }
}
