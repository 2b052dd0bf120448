/*
 * Builds a component that hands out one AnalyticsManager from the fake analytics module's factory,
 * and it needs no module instance. Both create() and builder().build() run initialize. That method
 * wraps the factory in DoubleCheck, so the first analyticsManager() call creates the manager and
 * every later call on the same component returns that same object.
 */
package com.obsatro.mydrive.dagger.components;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.dagger.modules.FakeAnalyticsModule;
import com.obsatro.mydrive.dagger.modules.FakeAnalyticsModule_ProvideAnalyticsManagerFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("initialization")
public final class DaggerFakeAnalyticsComponent implements FakeAnalyticsComponent {
    private Provider<AnalyticsManager> provideAnalyticsManagerProvider;

    private DaggerFakeAnalyticsComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static FakeAnalyticsComponent create() {
        return new Builder().build();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        // The factory is created with no module argument, so nothing from the Builder is read
        // here.
        this.provideAnalyticsManagerProvider =
                DoubleCheck.provider(
                        FakeAnalyticsModule_ProvideAnalyticsManagerFactory.create());
    }

    @Override
    public AnalyticsManager analyticsManager() {
        return provideAnalyticsManagerProvider.get();
    }

    public static final class Builder {
        private Builder() {
        }

        public FakeAnalyticsComponent build() {
            return new DaggerFakeAnalyticsComponent(this);
        }

        /**
         * @deprecated The module instance is not used by the component; this method is a no-op.
         */
        @Deprecated
        @SuppressWarnings("unused")
        public Builder fakeAnalyticsModule(FakeAnalyticsModule fakeAnalyticsModule) {
            // The argument is only null-checked and then dropped, so a null still throws
            // NullPointerException.
            Preconditions.checkNotNull(fakeAnalyticsModule);
            return this;
        }
    }
}
