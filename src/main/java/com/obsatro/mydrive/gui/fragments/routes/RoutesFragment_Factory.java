/*
 * Builds RoutesFragment instances for Dagger by constructing the fragment and then filling its
 * injected fields from five providers. get() first sets the android injector that the
 * DaggerFragment base class declares, then the four fields the fragment declares. It sets these
 * fields through the static helpers of RoutesFragment_MembersInjector, so both classes assign
 * fields in the same order.
 */
package com.obsatro.mydrive.gui.fragments.routes;

import com.obsatro.mydrive.cache.routes.RouteCache;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.gui.Navigator;
import com.obsatro.mydrive.ttcloud.gor.GorRepository;

import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds no instance of its own: each get() call builds a new fragment and calls get() on every
 * provider again.
 */
public final class RoutesFragment_Factory implements Factory<RoutesFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<RouteCache> routeCacheProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<GorRepository> gorRepositoryProvider;

  public RoutesFragment_Factory(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider, Provider<AnalyticsManager> analyticsManagerProvider, Provider<RouteCache> routeCacheProvider, Provider<Navigator> navigatorProvider, Provider<GorRepository> gorRepositoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.routeCacheProvider = routeCacheProvider;
    this.navigatorProvider = navigatorProvider;
    this.gorRepositoryProvider = gorRepositoryProvider;
  }

  @Override
  public RoutesFragment get() {
    RoutesFragment instance = newInstance();
    // The base-class injector is set before the fragment's own fields, so the members declared by
    // the superclass are populated first.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    // These static setters write the fragment's fields directly, so those fields must be visible
    // from this package.
    RoutesFragment_MembersInjector.injectAnalyticsManager(instance, analyticsManagerProvider.get());
    RoutesFragment_MembersInjector.injectRouteCache(instance, routeCacheProvider.get());
    RoutesFragment_MembersInjector.injectNavigator(instance, navigatorProvider.get());
    RoutesFragment_MembersInjector.injectGorRepository(instance, gorRepositoryProvider.get());
    return instance;
  }

  /**
   * Static entry point that the generated component uses; it only wraps the providers and resolves
   * none of them.
   */
  public static RoutesFragment_Factory create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider, Provider<AnalyticsManager> analyticsManagerProvider, Provider<RouteCache> routeCacheProvider, Provider<Navigator> navigatorProvider, Provider<GorRepository> gorRepositoryProvider) {
    return new RoutesFragment_Factory(androidInjectorProvider, analyticsManagerProvider, routeCacheProvider, navigatorProvider, gorRepositoryProvider);
  }

  /**
   * Only runs the no-argument constructor and injects nothing, so callers that use it directly
   * must populate the fields themselves.
   */
  public static RoutesFragment newInstance() {
    return new RoutesFragment();
  }
}
