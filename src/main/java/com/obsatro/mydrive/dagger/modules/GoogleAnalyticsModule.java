/*
 * Supplies a GoogleAnalyticsManagerImpl as the AnalyticsManager binding. The same object is handed
 * to AnalyticsInjector, so the injected manager and the statically registered one are this one
 * instance.
 */
package com.obsatro.mydrive.dagger.modules;

import android.content.Context;

import com.obsatro.mydrive.analytics.GoogleAnalyticsManagerImpl;
import com.obsatro.mydrive.commons.analytics.AnalyticsInjector;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * A GoogleAnalyticsModule provides the AnalyticsManager, which uses Google Analytics.
 */
@Module
public class GoogleAnalyticsModule {

    private final Context mContext;

    public GoogleAnalyticsModule(final Context context) {
        // The context is stored exactly as passed, and the module holds a reference to it for as
        // long as the module itself lives.
        mContext = context;
    }

    @Provides
    @Singleton
    AnalyticsManager providesAnalyticsManager() {
        final GoogleAnalyticsManagerImpl analyticsManager = new GoogleAnalyticsManagerImpl(mContext);
        AnalyticsInjector.setAnalyticsManager(analyticsManager);
        return analyticsManager;
    }
}
