/*
 * Fills the injected fields of an existing RoadTripsFragment, serving as a Dagger MembersInjector.
 * It keeps six providers, one for the Android injector of the DaggerFragment base and five for the
 * fragment's own fields. injectMembers reads each provider exactly once per call and hands the
 * result to a static setter, setting the base injector first and then the category cache,
 * analytics manager, road trip cache, GorRepository and navigator in that order. The setters write
 * the fields directly and can be called without an injector instance. Repeated injectMembers calls
 * replace every field with fresh values.
 */
package com.obsatro.mydrive.gui.fragments.roadtrips;

import com.obsatro.mydrive.cache.categories.CategoryCache;
import com.obsatro.mydrive.cache.roadtrips.RoadTripCache;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.gui.Navigator;
import com.obsatro.mydrive.ttcloud.gor.GorRepository;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class RoadTripsFragment_MembersInjector
    implements MembersInjector<RoadTripsFragment> {
  /**
   * Its value goes to the DaggerFragment base through DaggerFragment_MembersInjector rather than
   * to a field of this fragment.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<CategoryCache> categoryCacheProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<RoadTripCache> roadTripCacheProvider;

  private final Provider<GorRepository> gorRepositoryProvider;

  /**
   * Comes last in the constructor and in injectMembers, unlike CategoriesFragment_MembersInjector,
   * where the navigator comes before the repository; arguments must be passed in this class's own
   * order.
   */
  private final Provider<Navigator> navigatorProvider;

  public RoadTripsFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<CategoryCache> categoryCacheProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<RoadTripCache> roadTripCacheProvider,
      Provider<GorRepository> gorRepositoryProvider, Provider<Navigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.categoryCacheProvider = categoryCacheProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.roadTripCacheProvider = roadTripCacheProvider;
    this.gorRepositoryProvider = gorRepositoryProvider;
    this.navigatorProvider = navigatorProvider;
  }

  /**
   * Stores the six providers without calling any; the order of arguments matches the constructor.
   */
  public static MembersInjector<RoadTripsFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<CategoryCache> categoryCacheProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<RoadTripCache> roadTripCacheProvider,
      Provider<GorRepository> gorRepositoryProvider, Provider<Navigator> navigatorProvider) {
    return new RoadTripsFragment_MembersInjector(androidInjectorProvider, categoryCacheProvider, analyticsManagerProvider, roadTripCacheProvider, gorRepositoryProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(RoadTripsFragment instance) {
    // Six provider lookups happen per call; if one throws, the fields set before it keep their new
    // values and the ones after it keep their old ones.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectCategoryCache(instance, categoryCacheProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectRoadTripCache(instance, roadTripCacheProvider.get());
    injectGorRepository(instance, gorRepositoryProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  /**
   * Assigns directly with no null check, so a null cache is stored as it is.
   */
  public static void injectCategoryCache(RoadTripsFragment instance,
      CategoryCache categoryCache) {
    instance.categoryCache = categoryCache;
  }

  /**
   * Overwrites the fragment's analytics manager field.
   */
  public static void injectAnalyticsManager(RoadTripsFragment instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  /**
   * Stores the given road trip cache in the fragment's roadTripCache field.
   */
  public static void injectRoadTripCache(RoadTripsFragment instance,
      RoadTripCache roadTripCache) {
    instance.roadTripCache = roadTripCache;
  }

  /**
   * Stores the repository in the fragment's gorRepository field, replacing any earlier value.
   */
  public static void injectGorRepository(RoadTripsFragment instance,
      GorRepository gorRepository) {
    instance.gorRepository = gorRepository;
  }

  /**
   * Last setter that injectMembers calls; it assigns the navigator field as given.
   */
  public static void injectNavigator(RoadTripsFragment instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
