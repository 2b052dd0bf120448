/*
 * Fills the injected fields of a RoutePreviewFragment that already exists, as a Dagger
 * MembersInjector. injectMembers takes one value from each of the five providers and passes it to
 * a static setter, starting with the Android injector of the DaggerFragment base through
 * DaggerFragment_MembersInjector. The static setters write straight into the fragment's fields and
 * need no injector instance, which lets RoutePreviewFragment_Factory reuse them after constructing
 * a fragment. Calling injectMembers again on the same fragment replaces every field with a new
 * value from the providers.
 */
package com.obsatro.mydrive.gui.fragments.preview;

import com.obsatro.mydrive.cache.routes.RouteCache;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.gui.Navigator;
import com.obsatro.mydrive.ttcloud.gor.GorRepository;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class RoutePreviewFragment_MembersInjector
    implements MembersInjector<RoutePreviewFragment> {
  /**
   * Read only inside injectMembers, once per call, to set the injector held by the DaggerFragment
   * base.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<RouteCache> routeCacheProvider;

  private final Provider<GorRepository> gorRepositoryProvider;

  public RoutePreviewFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> navigatorProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<RouteCache> routeCacheProvider,
      Provider<GorRepository> gorRepositoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.navigatorProvider = navigatorProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.routeCacheProvider = routeCacheProvider;
    this.gorRepositoryProvider = gorRepositoryProvider;
  }

  /**
   * Returns the injector typed as the MembersInjector interface; the providers are only stored
   * here, not called.
   */
  public static MembersInjector<RoutePreviewFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> navigatorProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<RouteCache> routeCacheProvider,
      Provider<GorRepository> gorRepositoryProvider) {
    return new RoutePreviewFragment_MembersInjector(androidInjectorProvider, navigatorProvider, analyticsManagerProvider, routeCacheProvider, gorRepositoryProvider);
  }

  /**
   * The base injector goes in before the fragment's own fields; each provider's get() runs once,
   * and if one throws, the fields set before it keep their new values while the rest stay
   * unchanged.
   */
  @Override
  public void injectMembers(RoutePreviewFragment instance) {
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectNavigator(instance, navigatorProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectRouteCache(instance, routeCacheProvider.get());
    injectGorRepository(instance, gorRepositoryProvider.get());
  }

  /**
   * Assigns the field directly with no check, so a null argument is stored as it is.
   */
  public static void injectNavigator(RoutePreviewFragment instance, Navigator navigator) {
    instance.navigator = navigator;
  }

  /**
   * Overwrites any analytics manager the fragment already held.
   */
  public static void injectAnalyticsManager(RoutePreviewFragment instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  /**
   * Stores the given cache reference in the fragment's routeCache field.
   */
  public static void injectRouteCache(RoutePreviewFragment instance, RouteCache routeCache) {
    instance.routeCache = routeCache;
  }

  /**
   * Stores the given repository in the fragment's gorRepository field, replacing any earlier
   * value.
   */
  public static void injectGorRepository(RoutePreviewFragment instance,
      GorRepository gorRepository) {
    instance.gorRepository = gorRepository;
  }
}
