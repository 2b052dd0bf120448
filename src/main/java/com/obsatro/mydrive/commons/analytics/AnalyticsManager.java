/*
 * Declares the contract for analytics and crash reporting: enable toggles with their getters, init
 * methods, and screen and event hits. The event overloads add an optional label and then a numeric
 * value.
 */
package com.obsatro.mydrive.commons.analytics;

public interface AnalyticsManager {

    public void setAnalyticsEnabled(boolean enabled);

    public void setCrashlyticsEnabled(boolean enabled);

    public boolean isAnalyticsEnabled();

    public boolean isCrashlyticsEnabled();

    // initialization
    public void initAnalytics(String trackingId);

    public void initCrashlytics();

    //tracking
    public void sendScreenHit(String screenName);

    public void sendEventHit(String screen, String category, String action);

    public void sendEventHit(String screen, String category, String action, String label);

    public void sendEventHit(String screen, String category, String action, String label, long value);
}
