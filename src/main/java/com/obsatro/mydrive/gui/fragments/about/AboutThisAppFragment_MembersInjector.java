/*
 * Fills the injected fields of AboutThisAppFragment for Dagger. injectMembers first passes the
 * Android injector to DaggerFragment's own injector, then assigns the AnalyticsManager field. Each
 * call asks the providers for fresh values.
 */
package com.obsatro.mydrive.gui.fragments.about;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class AboutThisAppFragment_MembersInjector
        implements MembersInjector<AboutThisAppFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  public AboutThisAppFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
  }

  public static MembersInjector<AboutThisAppFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    return new AboutThisAppFragment_MembersInjector(
        androidInjectorProvider, mAnalyticsManagerProvider);
  }

  @Override
  public void injectMembers(AboutThisAppFragment instance) {
    // The base DaggerFragment injector runs before this class's own field, matching the order of
    // the class hierarchy.
    DaggerFragment_MembersInjector.injectAndroidInjector(
        instance, androidInjectorProvider.get());
    injectMAnalyticsManager(instance, mAnalyticsManagerProvider.get());
  }

  public static void injectMAnalyticsManager(
      AboutThisAppFragment instance, AnalyticsManager mAnalyticsManager) {
    instance.mAnalyticsManager = mAnalyticsManager;
  }
}
