/*
 * Fills the injected fields of an existing SaveRouteFragment from five providers. injectMembers
 * sets the DaggerFragment android injector first, then navigator, analytics manager, route cache
 * and GOR repository, in that order. Each field has a public static setter that assigns it
 * directly on the fragment. Injection can therefore also be done field by field without an
 * instance of this class.
 */
package com.obsatro.mydrive.gui.fragments.saveroute;

import com.obsatro.mydrive.cache.routes.RouteCache;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.gui.Navigator;
import com.obsatro.mydrive.ttcloud.gor.GorRepository;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

/**
 * Each injectMembers call resolves all five providers afresh; nothing is cached between calls.
 */
public final class SaveRouteFragment_MembersInjector implements MembersInjector<SaveRouteFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<RouteCache> routeCacheProvider;

  private final Provider<GorRepository> gorRepositoryProvider;

  /**
   * The parameter order differs from RoutesFragment_MembersInjector: navigator comes second here,
   * so arguments must be passed in this exact sequence.
   */
  public SaveRouteFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> navigatorProvider, Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<RouteCache> routeCacheProvider, Provider<GorRepository> gorRepositoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.navigatorProvider = navigatorProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.routeCacheProvider = routeCacheProvider;
    this.gorRepositoryProvider = gorRepositoryProvider;
  }

  /**
   * Static factory used by the component; it wraps the providers without calling them.
   */
  public static MembersInjector<SaveRouteFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> navigatorProvider, Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<RouteCache> routeCacheProvider, Provider<GorRepository> gorRepositoryProvider) {
    return new SaveRouteFragment_MembersInjector(androidInjectorProvider, navigatorProvider, analyticsManagerProvider, routeCacheProvider, gorRepositoryProvider);
  }

  @Override
  public void injectMembers(SaveRouteFragment instance) {
    // The base-class injector goes first; the four setters that follow replace any earlier values.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    // Navigator is assigned before the other fragment fields, matching the constructor order.
    injectNavigator(instance, navigatorProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectRouteCache(instance, routeCacheProvider.get());
    injectGorRepository(instance, gorRepositoryProvider.get());
  }

  /**
   * Writes the fragment's navigator field directly, so that field must not be private.
   */
  public static void injectNavigator(SaveRouteFragment instance, Navigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectAnalyticsManager(SaveRouteFragment instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  public static void injectRouteCache(SaveRouteFragment instance, RouteCache routeCache) {
    instance.routeCache = routeCache;
  }

  /**
   * Assigns the last injected field; no other step depends on it inside this class.
   */
  public static void injectGorRepository(SaveRouteFragment instance,
      GorRepository gorRepository) {
    instance.gorRepository = gorRepository;
  }
}
