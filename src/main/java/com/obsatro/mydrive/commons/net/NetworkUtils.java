/*
 * Answers three questions by asking the system ConnectivityManager: whether there is an active
 * network, whether that network is connected, and whether Wi-Fi is connected. Each public check
 * first calls initializeIfNeeded, which caches the manager in a static field on first use. After
 * that, a later call's Context is only checked for null and is not otherwise used.
 */
package com.obsatro.mydrive.commons.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.common.base.Preconditions;

/**
 * Helper methods for checking the network connectivity state.
 */
public final class NetworkUtils {

    /**
     * Filled from the first Context passed in and kept for the life of the process.
     */
    private static ConnectivityManager connectivityManager;

    private NetworkUtils() {
    }

    public static final boolean isNetworkConnectedOrConnecting(Context con) {
        initializeIfNeeded(con);

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // When there is no active network, getActiveNetworkInfo returns null, and this returns
        // false instead of throwing.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static final boolean isNetworkConnected(Context con) {
        initializeIfNeeded(con);

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static final boolean isWifiConnected(Context con) {
        initializeIfNeeded(con);

        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetwork != null && wifiNetwork.isConnected();
    }

    /**
     * Because the method is synchronized, two threads that arrive first cannot both fetch the
     * service. A null Context throws IllegalArgumentException before anything is cached.
     */
    private static synchronized void initializeIfNeeded(Context con) {
        Preconditions.checkArgument(con != null, "Context must be provided");

        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

}
