package com.obsatro.mydrive.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

public final class PndRestConfigurationReader {

  private static final String PND_DEFAULT_IP = "127.0.0.1";
  private static final int PND_DEFAULT_PORT = 1080;

  private static final String SHARED_PREFS_NAME = "PndRestConfiguration";
  private static final String SHARED_PREFS_PND_IP = "pnd_ip";
  private static final String SHARED_PREFS_PND_PORT = "pnd_port";

  private static String mHost;
  private static int mPort;

  private PndRestConfigurationReader() {

  }

  public static synchronized Pair<String, Integer> read(final Context context) {
    // A null host means "not yet loaded"; after the first call, later preference changes and the
    // Context passed in are ignored.
    if (mHost == null) {
      final SharedPreferences configuration = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
      mHost = configuration.getString(SHARED_PREFS_PND_IP, PND_DEFAULT_IP);
      mPort = configuration.getInt(SHARED_PREFS_PND_PORT, PND_DEFAULT_PORT);
    }
    return new Pair<>(mHost, mPort);
  }
}
