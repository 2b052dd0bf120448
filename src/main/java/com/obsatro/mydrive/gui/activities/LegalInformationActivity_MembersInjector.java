/*
 * Supplies LegalInformationActivity's dependencies: injectMembers sets the Android injector on the
 * base activity, then sets the analytics manager field. The static create and
 * injectAnalyticsManager methods give access without calling the constructor directly.
 */
package com.obsatro.mydrive.gui.activities;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class LegalInformationActivity_MembersInjector
    implements MembersInjector<LegalInformationActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  public LegalInformationActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> analyticsManagerProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  public static MembersInjector<LegalInformationActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> analyticsManagerProvider) {
    return new LegalInformationActivity_MembersInjector(
        androidInjectorProvider, analyticsManagerProvider);
  }

  @Override
  public void injectMembers(LegalInformationActivity instance) {
    // Base-class injection comes first, then this class's own field, with each value taken from
    // its provider on every call.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(
        instance, androidInjectorProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
  }

  public static void injectAnalyticsManager(
      LegalInformationActivity instance, AnalyticsManager analyticsManager) {
    // Direct assignment works because the activity field is package-private and this class is in
    // the same package. The activity passes this value to its presenter in onCreate.
    instance.analyticsManager = analyticsManager;
  }
}
