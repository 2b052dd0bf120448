/*
 * Fills the injectable fields of a PromotePNDActivity: first the Android injector needed by
 * DaggerAppCompatActivity, then the AnalyticsManager. Each injectMembers call asks both providers
 * for their current value, so nothing is held beyond the providers.
 */
package com.obsatro.mydrive.gui.activities;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class PromotePNDActivity_MembersInjector implements MembersInjector<PromotePNDActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  public PromotePNDActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
  }

  public static MembersInjector<PromotePNDActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
          Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    return new PromotePNDActivity_MembersInjector(androidInjectorProvider, mAnalyticsManagerProvider);
  }

  @Override
  public void injectMembers(PromotePNDActivity instance) {
    dagger.android.support.DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectMAnalyticsManager(instance, mAnalyticsManagerProvider.get());
  }

  /**
   * Assigns the field directly, so mAnalyticsManager must remain non-private and the activity must
   * stay in this package for this to compile.
   */
  public static void injectMAnalyticsManager(PromotePNDActivity instance,
      AnalyticsManager mAnalyticsManager) {
    instance.mAnalyticsManager = mAnalyticsManager;
  }
}
