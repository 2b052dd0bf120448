package com.obsatro.mydrive.commons.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

/**
 * Singleton class for accessing PND Rest configuration stored in shared preferences
 */
public final class PndRestConfigurationReader {
    private static final String SHARED_PREFS_NAME = "PndRestConfiguration";   //NON-NLS
    private static final String SHARED_PREFS_PND_IP = "pnd_ip";
    private static final String SHARED_PREFS_PND_PORT = "pnd_port";
    private static final String PND_DEFAULT_IP = "127.0.0.1";
    private static final int PND_DEFAULT_PORT = 1080;

    /**
     * Cached after the first read; later preference changes are not seen while the process lives.
     */
    private static String mHost;  // keep static for caching
    private static int mPort;

    private PndRestConfigurationReader() {
    }

    // "synchronized" is used in order not to read twice from shared preference in case of concurrent read
    public synchronized static Pair<String, Integer> read(final Context context) {
        // The context is used only on this first read.
        if (mHost == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            mHost = sharedPrefs.getString(SHARED_PREFS_PND_IP, PND_DEFAULT_IP);
            mPort = sharedPrefs.getInt(SHARED_PREFS_PND_PORT, PND_DEFAULT_PORT);
        }

        return new Pair<>(mHost, mPort);
    }
}
