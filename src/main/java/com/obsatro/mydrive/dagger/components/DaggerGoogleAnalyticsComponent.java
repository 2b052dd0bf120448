/*
 * Builds a component whose analyticsManager() yields a single AnalyticsManager, created through
 * the Google analytics module passed to its Builder. The module must be supplied before build().
 * initialize then hands it to the module's factory and wraps that factory in DoubleCheck, so the
 * manager is created on first request and reused for the component's lifetime.
 */
package com.obsatro.mydrive.dagger.components;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.dagger.modules.GoogleAnalyticsModule;
import com.obsatro.mydrive.dagger.modules.GoogleAnalyticsModule_ProvidesAnalyticsManagerFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("initialization")
public final class DaggerGoogleAnalyticsComponent implements GoogleAnalyticsComponent {
    private Provider<AnalyticsManager> providesAnalyticsManagerProvider;

    private DaggerGoogleAnalyticsComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        this.providesAnalyticsManagerProvider =
                DoubleCheck.provider(
                        GoogleAnalyticsModule_ProvidesAnalyticsManagerFactory.create(
                                builder.googleAnalyticsModule));
    }

    @Override
    public AnalyticsManager analyticsManager() {
        return providesAnalyticsManagerProvider.get();
    }

    public static final class Builder {
        private GoogleAnalyticsModule googleAnalyticsModule;

        private Builder() {
        }

        public GoogleAnalyticsComponent build() {
            // There is no create() shortcut and no default module, so building without calling
            // googleAnalyticsModule fails here with IllegalStateException.
            if (googleAnalyticsModule == null) {
                throw new IllegalStateException(
                        GoogleAnalyticsModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerGoogleAnalyticsComponent(this);
        }

        public Builder googleAnalyticsModule(GoogleAnalyticsModule googleAnalyticsModule) {
            // Null is rejected at once, so build() can rely on a non-null module.
            this.googleAnalyticsModule = Preconditions.checkNotNull(googleAnalyticsModule);
            return this;
        }
    }
}
