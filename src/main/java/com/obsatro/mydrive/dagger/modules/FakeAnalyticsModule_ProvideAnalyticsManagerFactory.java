/*
 * Adapts the static FakeAnalyticsModule.provideAnalyticsManager to Dagger's Factory interface.
 * Because the provider needs no module instance, one shared factory object is returned by every
 * create() call.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FakeAnalyticsModule_ProvideAnalyticsManagerFactory implements Factory<AnalyticsManager> {
  private static final FakeAnalyticsModule_ProvideAnalyticsManagerFactory INSTANCE = new FakeAnalyticsModule_ProvideAnalyticsManagerFactory();

  @Override
  public AnalyticsManager get() {
    // Each get() runs the provider again, building a new FakeAnalyticsManagerImpl and registering
    // it with AnalyticsInjector, and a null result becomes a NullPointerException.
    return Preconditions.checkNotNull(FakeAnalyticsModule.provideAnalyticsManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AnalyticsManager> create() {
    return INSTANCE;
  }

  /** Proxies {@link FakeAnalyticsModule#provideAnalyticsManager()}. */
  public static AnalyticsManager proxyProvideAnalyticsManager() {
    return FakeAnalyticsModule.provideAnalyticsManager();
  }
}
