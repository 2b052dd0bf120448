/*
 * Creates a RoutePreviewFragment and fills in its dependencies, serving as a Dagger Factory for
 * that fragment. get() builds a bare fragment through newInstance(), then sets the Android
 * injector of its DaggerFragment base and the four fragment fields by calling the static setters
 * on DaggerFragment_MembersInjector and RoutePreviewFragment_MembersInjector. The five providers
 * are fixed at construction and shared by every get() call. Whether a call receives a new or a
 * reused dependency depends only on the Provider passed in.
 */
package com.obsatro.mydrive.gui.fragments.preview;

import com.obsatro.mydrive.cache.routes.RouteCache;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.gui.Navigator;
import com.obsatro.mydrive.ttcloud.gor.GorRepository;

import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class RoutePreviewFragment_Factory
    implements Factory<RoutePreviewFragment> {
  /**
   * Each provider is asked for a value once per get() call, never at construction, so a provider
   * that fails only surfaces when a fragment is requested.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<RouteCache> routeCacheProvider;

  private final Provider<GorRepository> gorRepositoryProvider;

  public RoutePreviewFragment_Factory(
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

  @Override
  public RoutePreviewFragment get() {
    // Each call builds a separate fragment, so two get() calls never return the same instance.
    RoutePreviewFragment instance = newInstance();
    // The base-class injector is set first and the fragment's own fields after it, the same order
    // RoutePreviewFragment_MembersInjector.injectMembers uses.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    RoutePreviewFragment_MembersInjector.injectNavigator(instance, navigatorProvider.get());
    RoutePreviewFragment_MembersInjector.injectAnalyticsManager(instance, analyticsManagerProvider.get());
    RoutePreviewFragment_MembersInjector.injectRouteCache(instance, routeCacheProvider.get());
    RoutePreviewFragment_MembersInjector.injectGorRepository(instance, gorRepositoryProvider.get());
    return instance;
  }

  /**
   * Only stores the providers; none of them is called until get().
   */
  public static RoutePreviewFragment_Factory create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> navigatorProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<RouteCache> routeCacheProvider,
      Provider<GorRepository> gorRepositoryProvider) {
    return new RoutePreviewFragment_Factory(androidInjectorProvider, navigatorProvider, analyticsManagerProvider, routeCacheProvider, gorRepositoryProvider);
  }

  /**
   * Returns a fragment whose injected fields are all still unset; get() fills them right after
   * this call.
   */
  public static RoutePreviewFragment newInstance() {
    return new RoutePreviewFragment();
  }
}
