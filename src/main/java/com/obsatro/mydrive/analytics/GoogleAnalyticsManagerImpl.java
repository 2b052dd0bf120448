/*
 * Sends screen and event hits to Google Analytics, gated by a stored opt-out flag. The constructor
 * opens a private preferences file. initAnalytics records the client ID and creates the tracker
 * once, but only while analytics is enabled. Each send method rechecks isAnalyticsEnabled, then
 * sets the screen name on the shared tracker and sends one hit, so initAnalytics must run before
 * any send while analytics is enabled. The crash-reporting methods only store their flag.
 */
package com.obsatro.mydrive.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

/**
 * Manages analytics using Google Analytics Tracker.
 */
public class GoogleAnalyticsManagerImpl implements AnalyticsManager {

    /** Custom dimension index that carries the client ID. */
    private static final int TOMTOM_ID = 1;

    private static final String PREFERENCES_NAME = "MY_DRIVE_ANALYTICS_PREFS";

    private static final String PREFERENCE_SEND_ANALYTICS = "PREFERENCE_SEND_ANALYTICS";
    private static final String PREFERENCE_SEND_CRASHLYTICS = "PREFERENCE_SEND_CRASHLYTICS";

    private final Context mAppContext;
    private final SharedPreferences mSharedPreferences;
    /**
     * Null until initAnalytics runs with analytics enabled. It is created at most once, because
     * initAnalytics skips creation when a tracker already exists.
     */
    private Tracker mTracker;
    /**
     * Last ID passed to initAnalytics. setAnalyticsEnabled reuses it, and every event hit sends it
     * as the custom dimension.
     */
    private String mClientID;

    public GoogleAnalyticsManagerImpl(Context context) {
        mAppContext = context.getApplicationContext();
        //Store the preferences
        mSharedPreferences = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void initAnalytics(String id) {
        mClientID = id;

        if (isAnalyticsEnabled() && mTracker == null) {
            final GoogleAnalytics googleAnalytics = GoogleAnalytics
                    .getInstance(mAppContext.getApplicationContext());
            mTracker = googleAnalytics.newTracker(R.xml.global_tracker);
        }
    }

    @Override
    public void initCrashlytics() {
        //ignore call
    }

    @Override
    public void setAnalyticsEnabled(boolean enabled) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the initAnalytics call below already sees the new value.
        mSharedPreferences.edit().putBoolean(PREFERENCE_SEND_ANALYTICS, enabled).apply();

        if (enabled) {
            // Re-enabling reuses the stored client ID. If initAnalytics never ran, this passes
            // null, and a tracker that already exists is kept.
            initAnalytics(mClientID);
        }
    }

    @Override
    public void setCrashlyticsEnabled(boolean enabled) {
        mSharedPreferences.edit().putBoolean(PREFERENCE_SEND_CRASHLYTICS, enabled).apply();

        if (enabled) {
            initCrashlytics();
        }
    }

    @Override
    public boolean isAnalyticsEnabled() {
        // isRelease and isNotBetaTesting both return fixed true values, so this comes down to the
        // stored flag. The flag defaults to true, so analytics is on until it is explicitly turned
        // off.
        return isNotBetaTesting() && isRelease()
                && mSharedPreferences.getBoolean(PREFERENCE_SEND_ANALYTICS, true);
    }

    @Override
    public boolean isCrashlyticsEnabled() {
        return isRelease() && mSharedPreferences.getBoolean(PREFERENCE_SEND_CRASHLYTICS, true);
    }

    @Override
    public synchronized void sendScreenHit(String screen) {
        if (isAnalyticsEnabled()) {
            // The screen name is set on the tracker itself, so it stays for later hits until the
            // next send changes it. Synchronization keeps each set-and-send pair together.
            mTracker.setScreenName(screen);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public synchronized void sendEventHit(String screen, String category, String action) {
        if (isAnalyticsEnabled()) {
            mTracker.setScreenName(screen);
            // When the caller gives no label, the label falls back to the literal "N/A".
            mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
                    .setLabel("N/A").setCustomDimension(TOMTOM_ID, mClientID).build());
        }
    }

    @Override
    public synchronized void sendEventHit(String screen, String category, String action,
                                          String label) {
        if (isAnalyticsEnabled()) {
            mTracker.setScreenName(screen);
            mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
                    .setLabel(label).setCustomDimension(TOMTOM_ID, mClientID).build());
        }
    }

    @Override
    public synchronized void sendEventHit(String screen, String category, String action,
                                          String label, long value) {
        if (isAnalyticsEnabled()) {
            mTracker.setScreenName(screen);
            mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label)
                    .setValue(value).setCustomDimension(TOMTOM_ID, mClientID).build());
        }
    }

    boolean isRelease() {
        return true;
    }

    boolean isNotBetaTesting() {
        // Both operands are literals, so the result never varies: "nc-production" does not contain
        // "solaris", which gives true.
        return !"NC-Production".toLowerCase()
                .contains("solaris".toLowerCase());
    }
}
