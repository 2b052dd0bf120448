/*
 * Fills the injected fields of an existing CategoriesFragment, serving as a Dagger
 * MembersInjector. injectMembers takes one value from each of its five providers per call and
 * passes it to a matching static setter. The first setter it calls is
 * DaggerFragment_MembersInjector's, for the base-class Android injector, followed by the category
 * cache, analytics manager, navigator and GorRepository fields. The static setters assign the
 * fields directly, so they can also be called on their own without an injector instance. Calling
 * injectMembers a second time overwrites every field with new provider values.
 */
package com.obsatro.mydrive.gui.fragments.roadtrips;

import com.obsatro.mydrive.cache.categories.CategoryCache;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.gui.Navigator;
import com.obsatro.mydrive.ttcloud.gor.GorRepository;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class CategoriesFragment_MembersInjector
    implements MembersInjector<CategoriesFragment> {
  /**
   * Supplies the injector set on the DaggerFragment base; its get() runs once per injectMembers
   * call.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<CategoryCache> categoryCacheProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<GorRepository> gorRepositoryProvider;

  public CategoriesFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<CategoryCache> categoryCacheProvider,
      Provider<AnalyticsManager> analyticsManagerProvider, Provider<Navigator> navigatorProvider,
      Provider<GorRepository> gorRepositoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.categoryCacheProvider = categoryCacheProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.navigatorProvider = navigatorProvider;
    this.gorRepositoryProvider = gorRepositoryProvider;
  }

  /**
   * Only wraps the providers in a new injector; none is called here.
   */
  public static MembersInjector<CategoriesFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<CategoryCache> categoryCacheProvider,
      Provider<AnalyticsManager> analyticsManagerProvider, Provider<Navigator> navigatorProvider,
      Provider<GorRepository> gorRepositoryProvider) {
    return new CategoriesFragment_MembersInjector(androidInjectorProvider, categoryCacheProvider, analyticsManagerProvider, navigatorProvider, gorRepositoryProvider);
  }

  @Override
  public void injectMembers(CategoriesFragment instance) {
    // The base-class injector is set before the fragment's own fields; if a later provider throws,
    // fields already assigned keep their new values.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectCategoryCache(instance, categoryCacheProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectNavigator(instance, navigatorProvider.get());
    injectGorRepository(instance, gorRepositoryProvider.get());
  }

  /**
   * Assigns the field directly with no null check, so a null cache is stored as it is.
   */
  public static void injectCategoryCache(CategoriesFragment instance,
      CategoryCache categoryCache) {
    instance.categoryCache = categoryCache;
  }

  /**
   * Replaces whatever analytics manager the fragment held before.
   */
  public static void injectAnalyticsManager(CategoriesFragment instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  /**
   * Stores the navigator reference on the fragment as given.
   */
  public static void injectNavigator(CategoriesFragment instance, Navigator navigator) {
    instance.navigator = navigator;
  }

  /**
   * Stores the repository in the fragment's gorRepository field, overwriting any earlier value.
   */
  public static void injectGorRepository(CategoriesFragment instance,
      GorRepository gorRepository) {
    instance.gorRepository = gorRepository;
  }
}
