/*
 * Dagger members injector for the account activity. It holds one Provider per injected field plus
 * one for the base class's android injector. injectMembers asks each provider for a value when it
 * is called and sets the android injector first, then the analytics manager, PndController, and
 * the category, route and road trip caches in that order. The static inject methods write the
 * package-visible fields directly and can be used alone.
 */
package com.obsatro.mydrive.gui.activities;

import com.obsatro.mydrive.cache.categories.CategoryCache;
import com.obsatro.mydrive.cache.roadtrips.RoadTripCache;
import com.obsatro.mydrive.cache.routes.RouteCache;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.pnd.PndController;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class TomTomAccountActivity_MembersInjector implements MembersInjector<TomTomAccountActivity> {
  /**
   * Supplies the injector the DaggerAppCompatActivity base needs; it is set before the activity's
   * own fields.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<PndController> pndControllerProvider;

  private final Provider<CategoryCache> categoryCacheProvider;

  private final Provider<RouteCache> routeCacheProvider;

  private final Provider<RoadTripCache> roadTripCacheProvider;

  /**
   * Only stores the providers; nothing is requested from them until injectMembers runs.
   */
  public TomTomAccountActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<PndController> pndControllerProvider,
      Provider<CategoryCache> categoryCacheProvider,
      Provider<RouteCache> routeCacheProvider,
      Provider<RoadTripCache> roadTripCacheProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.pndControllerProvider = pndControllerProvider;
    this.categoryCacheProvider = categoryCacheProvider;
    this.routeCacheProvider = routeCacheProvider;
    this.roadTripCacheProvider = roadTripCacheProvider;
  }

  /**
   * Static factory that takes the providers in the same order as the constructor.
   */
  public static MembersInjector<TomTomAccountActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<PndController> pndControllerProvider,
      Provider<CategoryCache> categoryCacheProvider, Provider<RouteCache> routeCacheProvider,
      Provider<RoadTripCache> roadTripCacheProvider) {
    return new TomTomAccountActivity_MembersInjector(androidInjectorProvider, analyticsManagerProvider, pndControllerProvider, categoryCacheProvider, routeCacheProvider, roadTripCacheProvider);
  }

  @Override
  public void injectMembers(TomTomAccountActivity instance) {
    // Each get call happens once per injection, so whether instances are shared depends on how the
    // providers are scoped, not on this class.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectPndController(instance, pndControllerProvider.get());
    injectCategoryCache(instance, categoryCacheProvider.get());
    injectRouteCache(instance, routeCacheProvider.get());
    injectRoadTripCache(instance, roadTripCacheProvider.get());
  }

  /**
   * Each of these setters assigns one field with no check, so a null argument is stored as is.
   */
  public static void injectAnalyticsManager(TomTomAccountActivity instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  public static void injectPndController(TomTomAccountActivity instance,
      PndController pndController) {
    instance.pndController = pndController;
  }

  public static void injectCategoryCache(TomTomAccountActivity instance,
      CategoryCache categoryCache) {
    instance.categoryCache = categoryCache;
  }

  public static void injectRouteCache(TomTomAccountActivity instance, RouteCache routeCache) {
    instance.routeCache = routeCache;
  }

  public static void injectRoadTripCache(TomTomAccountActivity instance,
      RoadTripCache roadTripCache) {
    instance.roadTripCache = roadTripCache;
  }
}
