/*
 * Fills FavoritesFragment's injected fields from Dagger providers. injectMembers sets the Android
 * injector inherited from DaggerFragment first, then the analytics manager, then the navigator. It
 * calls get() on each provider at injection time. The static inject methods each set a single
 * field and can be used on their own.
 */
package com.obsatro.mydrive.gui.fragments.favorites;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.gui.Navigator;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class FavoritesFragment_MembersInjector implements MembersInjector<FavoritesFragment> {
  /**
   * Each provider is asked for a value only inside injectMembers, never when this injector is
   * built.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  private final Provider<Navigator> navigatorProvider;

  public FavoritesFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<Navigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<FavoritesFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<Navigator> navigatorProvider) {
    return new FavoritesFragment_MembersInjector(
        androidInjectorProvider, mAnalyticsManagerProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(FavoritesFragment instance) {
    // The DaggerFragment field is set before this class's own two fields.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectMAnalyticsManager(instance, mAnalyticsManagerProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  public static void injectMAnalyticsManager(
      FavoritesFragment instance, AnalyticsManager mAnalyticsManager) {
    // Direct field assignment works because the field is package-private and this class shares its
    // package.
    instance.mAnalyticsManager = mAnalyticsManager;
  }

  public static void injectNavigator(FavoritesFragment instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
