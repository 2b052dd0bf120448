/*
 * Supplies a FakeAnalyticsManagerImpl as the AnalyticsManager binding. The same object is also
 * passed to AnalyticsInjector.setAnalyticsManager, so the injected manager and the registered one
 * are a single instance.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.commons.analytics.AnalyticsInjector;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.analytics.FakeAnalyticsManagerImpl;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * A FakeAnalyticsModule provides the fake AnalyticsManager.
 */
@Module
public class FakeAnalyticsModule {

    @Provides
    @Singleton
    static AnalyticsManager provideAnalyticsManager() {
        final FakeAnalyticsManagerImpl analyticsManager = new FakeAnalyticsManagerImpl();
        // Registration runs on every call, so each call hands AnalyticsInjector a newly built fake
        // manager.
        AnalyticsInjector.setAnalyticsManager(analyticsManager);
        return analyticsManager;
    }
}
