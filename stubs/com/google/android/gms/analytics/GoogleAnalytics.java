/*
 * Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics-impl is not served here).
 * Plain: it hands out trackers that send nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** A tracker configured by the given XML resource (read by the real library; unused here). */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
