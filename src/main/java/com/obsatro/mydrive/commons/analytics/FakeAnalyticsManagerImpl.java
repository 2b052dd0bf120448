/*
 * Implements AnalyticsManager without sending anything: the init and hit methods do nothing, and
 * only the two enabled flags are kept.
 */
package com.obsatro.mydrive.commons.analytics;

public class FakeAnalyticsManagerImpl implements AnalyticsManager {

    /**
     * Both flags start false, so both getters report disabled until the matching setter is called.
     * Calling initAnalytics or initCrashlytics does not change them.
     */
    private boolean mAnalyticsEnabled = false;
    private boolean mCrashlyticsEnabled = false;

    @Override
    public void setAnalyticsEnabled(boolean enabled) {
        mAnalyticsEnabled = enabled;
    }

    @Override
    public void setCrashlyticsEnabled(boolean enabled) {
        mCrashlyticsEnabled = enabled;
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return mAnalyticsEnabled;
    }

    @Override
    public boolean isCrashlyticsEnabled() {
        return mCrashlyticsEnabled;
    }

    /**
     * Ignores the tracking id and changes no state.
     */
    @Override
    public void initAnalytics(String trackingId) {
    }

    @Override
    public void initCrashlytics() {
    }

    @Override
    public void sendScreenHit(String screenName) {

    }

    @Override
    public void sendEventHit(String screen, String category, String action) {

    }

    @Override
    public void sendEventHit(String screen, String category, String action, String label) {

    }

    @Override
    public void sendEventHit(String screen, String category, String action, String label,
            long value) {

    }
}
