/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics-impl is not served here).
 * Plain: hits are written to the log, not sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("Analytics", "screen=" + screenName + " hit=" + hit);
    }
}
