/*
 * Injects the dependencies of SearchResultsFragment from three providers. These supply the Android
 * injector, the analytics manager and the navigator. injectMembers calls get() on each provider
 * every time it runs and assigns the results in that order. The Android injector is set through
 * DaggerFragment_MembersInjector. The other two are written straight into the fragment's
 * package-private fields by the static inject methods, which also lets callers set either field on
 * its own.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.gui.Navigator;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class SearchResultsFragment_MembersInjector implements MembersInjector<SearchResultsFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  private final Provider<Navigator> navigatorProvider;

  public SearchResultsFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<Navigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<SearchResultsFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<Navigator> navigatorProvider) {
    return new SearchResultsFragment_MembersInjector(
        androidInjectorProvider, mAnalyticsManagerProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(SearchResultsFragment instance) {
    // The Android injector is assigned before the fragment's own fields.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectMAnalyticsManager(instance, mAnalyticsManagerProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  public static void injectMAnalyticsManager(
      SearchResultsFragment instance, AnalyticsManager mAnalyticsManager) {
    instance.mAnalyticsManager = mAnalyticsManager;
  }

  public static void injectNavigator(SearchResultsFragment instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
