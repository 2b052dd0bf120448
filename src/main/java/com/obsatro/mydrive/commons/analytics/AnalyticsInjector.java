/*
 * Holds one process-wide AnalyticsManager in a static field. analyticsManager() returns null until
 * setAnalyticsManager is called, and each later call replaces the previous instance.
 */
package com.obsatro.mydrive.commons.analytics;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AnalyticsInjector {

    private static AnalyticsManager mAnalyticsManager;

    public static @Nullable AnalyticsManager analyticsManager() {
        return mAnalyticsManager;
    }

    public static void setAnalyticsManager(@Nonnull AnalyticsManager analyticsManager) {
        mAnalyticsManager = analyticsManager;
    }
}
