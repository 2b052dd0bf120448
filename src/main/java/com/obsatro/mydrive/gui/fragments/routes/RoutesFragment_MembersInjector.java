/*
 * Fills the injected fields of an existing RoutesFragment from five providers. injectMembers sets
 * the DaggerFragment android injector first, then analytics, route cache, navigator and GOR
 * repository. Each field has a public static setter that assigns it directly.
 * RoutesFragment_Factory reuses those setters after constructing a fragment, so both injection
 * paths stay consistent.
 */
package com.obsatro.mydrive.gui.fragments.routes;

import com.obsatro.mydrive.cache.routes.RouteCache;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.gui.Navigator;
import com.obsatro.mydrive.ttcloud.gor.GorRepository;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

/**
 * Holds only providers, so every injectMembers call asks each provider for a value again.
 */
public final class RoutesFragment_MembersInjector implements MembersInjector<RoutesFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<RouteCache> routeCacheProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<GorRepository> gorRepositoryProvider;

  public RoutesFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> analyticsManagerProvider, Provider<RouteCache> routeCacheProvider,
      Provider<Navigator> navigatorProvider, Provider<GorRepository> gorRepositoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.routeCacheProvider = routeCacheProvider;
    this.navigatorProvider = navigatorProvider;
    this.gorRepositoryProvider = gorRepositoryProvider;
  }

  /**
   * Returned as the MembersInjector interface, so callers depend only on injectMembers and not on
   * this class.
   */
  public static MembersInjector<RoutesFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> analyticsManagerProvider, Provider<RouteCache> routeCacheProvider,
      Provider<Navigator> navigatorProvider, Provider<GorRepository> gorRepositoryProvider) {
    return new RoutesFragment_MembersInjector(androidInjectorProvider, analyticsManagerProvider, routeCacheProvider, navigatorProvider, gorRepositoryProvider);
  }

  @Override
  public void injectMembers(RoutesFragment instance) {
    // Runs the superclass injector before the subclass fields, the same order
    // RoutesFragment_Factory.get uses.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectRouteCache(instance, routeCacheProvider.get());
    injectNavigator(instance, navigatorProvider.get());
    injectGorRepository(instance, gorRepositoryProvider.get());
  }

  /**
   * The public static setters let the factory inject without a MembersInjector instance. Each one
   * overwrites whatever the field already held.
   */
  public static void injectAnalyticsManager(RoutesFragment instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  /**
   * Assigns the package-visible routeCache field directly, with no null check.
   */
  public static void injectRouteCache(RoutesFragment instance, RouteCache routeCache) {
    instance.routeCache = routeCache;
  }

  public static void injectNavigator(RoutesFragment instance, Navigator navigator) {
    instance.navigator = navigator;
  }

  /**
   * Last of the four fragment fields to be set, so code that runs during injection cannot count on
   * it yet.
   */
  public static void injectGorRepository(RoutesFragment instance,
      GorRepository gorRepository) {
    instance.gorRepository = gorRepository;
  }
}
