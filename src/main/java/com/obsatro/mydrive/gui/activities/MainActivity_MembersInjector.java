/*
 * Sets MainActivity's injected fields: the Android injector on the base activity, plus six fields
 * for the device controller, analytics manager, category and route caches, Navigator and
 * GorRepository. The constructor only stores the providers. They are asked for values when
 * injectMembers runs, which then calls one static setter per field. Each setter can also be called
 * on its own to set a single field.
 */
package com.obsatro.mydrive.gui.activities;

import com.obsatro.mydrive.cache.categories.CategoryCache;
import com.obsatro.mydrive.cache.routes.RouteCache;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.gui.Navigator;
import com.obsatro.mydrive.ttcloud.gor.GorRepository;
import com.obsatro.pnd.PndController;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<PndController> pndControllerProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<CategoryCache> categoryCacheProvider;

  private final Provider<RouteCache> routeCacheProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<GorRepository> gorRepositoryProvider;

  /**
   * The argument order matches the field order and the order in which values are injected; create
   * takes the same seven providers in the same order.
   */
  public MainActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<PndController> pndControllerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<CategoryCache> categoryCacheProvider,
      Provider<RouteCache> routeCacheProvider,
      Provider<Navigator> navigatorProvider,
      Provider<GorRepository> gorRepositoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.pndControllerProvider = pndControllerProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.categoryCacheProvider = categoryCacheProvider;
    this.routeCacheProvider = routeCacheProvider;
    this.navigatorProvider = navigatorProvider;
    this.gorRepositoryProvider = gorRepositoryProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<PndController> pndControllerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<CategoryCache> categoryCacheProvider,
      Provider<RouteCache> routeCacheProvider,
      Provider<Navigator> navigatorProvider,
      Provider<GorRepository> gorRepositoryProvider) {
    return new MainActivity_MembersInjector(
        androidInjectorProvider,
        pndControllerProvider,
        analyticsManagerProvider,
        categoryCacheProvider,
        routeCacheProvider,
        navigatorProvider,
        gorRepositoryProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The base-activity injector is set first, then the six fields in declaration order. Each
    // provider's get is called once per injectMembers call, so whether instances are shared
    // depends on provider scope.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(
        instance, androidInjectorProvider.get());
    injectPndController(instance, pndControllerProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectCategoryCache(instance, categoryCacheProvider.get());
    injectRouteCache(instance, routeCacheProvider.get());
    injectNavigator(instance, navigatorProvider.get());
    injectGorRepository(instance, gorRepositoryProvider.get());
  }

  public static void injectPndController(MainActivity instance, PndController pndController) {
    // Each static setter writes a package-private MainActivity field, which is why this class must
    // sit in the same package as the activity.
    instance.pndController = pndController;
  }

  public static void injectAnalyticsManager(
      MainActivity instance, AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  public static void injectCategoryCache(MainActivity instance, CategoryCache categoryCache) {
    instance.categoryCache = categoryCache;
  }

  public static void injectRouteCache(MainActivity instance, RouteCache routeCache) {
    instance.routeCache = routeCache;
  }

  public static void injectNavigator(MainActivity instance, Navigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectGorRepository(MainActivity instance, GorRepository gorRepository) {
    // When this returns, every field listed above has been assigned whatever its provider
    // returned.
    instance.gorRepository = gorRepository;
  }
}
