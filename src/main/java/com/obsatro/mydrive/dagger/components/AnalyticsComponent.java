/*
 * Declares the single accessor components expose for obtaining the AnalyticsManager.
 */
package com.obsatro.mydrive.dagger.components;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

public interface AnalyticsComponent {
    AnalyticsManager analyticsManager();
}
