/*
 * Builds AnalyticsManager instances for the graph: get() pulls a Context from the injected
 * provider and hands it to the module's provider method, and a null result is rejected.
 */
package com.obsatro.mydrive.dagger.modules;

import android.content.Context;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsModule_ProvidesAnalyticsManagerFactory implements Factory<AnalyticsManager> {
  private final AnalyticsModule module;

  private final Provider<Context> contextProvider;

  public AnalyticsModule_ProvidesAnalyticsManagerFactory(AnalyticsModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * Resolves the Context on each call rather than at construction, and keeps no instance, so every
   * get() calls the module method again.
   */
  @Override
  public AnalyticsManager get() {
    return providesAnalyticsManager(module, contextProvider.get());
  }

  public static AnalyticsModule_ProvidesAnalyticsManagerFactory create(AnalyticsModule module,
      Provider<Context> contextProvider) {
    return new AnalyticsModule_ProvidesAnalyticsManagerFactory(module, contextProvider);
  }

  public static AnalyticsManager providesAnalyticsManager(AnalyticsModule instance,
      Context context) {
    // checkNotNull throws NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(instance.providesAnalyticsManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
