/*
 * Adapts GoogleAnalyticsModule.providesAnalyticsManager to Dagger's Factory interface. It holds
 * the module, and through it the module's Context, for the factory's whole life.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("SuppressWarnings")
public final class GoogleAnalyticsModule_ProvidesAnalyticsManagerFactory implements Factory<AnalyticsManager> {
  private final GoogleAnalyticsModule module;

  public GoogleAnalyticsModule_ProvidesAnalyticsManagerFactory(GoogleAnalyticsModule module) {
    this.module = module;
  }

  @Override
  public AnalyticsManager get() {
    // Each get() builds a new GoogleAnalyticsManagerImpl and registers that new object with
    // AnalyticsInjector. A null return raises a NullPointerException with this message.
    return Preconditions.checkNotNull(module.providesAnalyticsManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AnalyticsManager> create(GoogleAnalyticsModule module) {
    return new GoogleAnalyticsModule_ProvidesAnalyticsManagerFactory(module);
  }

  /** Proxies {@link GoogleAnalyticsModule#providesAnalyticsManager()}. */
  public static AnalyticsManager proxyProvidesAnalyticsManager(GoogleAnalyticsModule instance) {
    return instance.providesAnalyticsManager();
  }
}
