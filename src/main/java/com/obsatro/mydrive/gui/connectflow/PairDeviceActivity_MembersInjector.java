/*
 * Sets the two injectable fields of PairDeviceActivity from providers captured at construction.
 * The Android injector on its DaggerAppCompatActivity base is set through that class's helper,
 * then the analytics manager. Each provider is read once per injectMembers call.
 */
package com.obsatro.mydrive.gui.connectflow;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class PairDeviceActivity_MembersInjector implements MembersInjector<PairDeviceActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  public PairDeviceActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
  }

  public static MembersInjector<PairDeviceActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    return new PairDeviceActivity_MembersInjector(androidInjectorProvider, mAnalyticsManagerProvider);
  }

  @Override
  public void injectMembers(PairDeviceActivity instance) {
    // DaggerAppCompatActivity injects at the start of its onCreate, so mAnalyticsManager is set
    // before the click listeners that use it are installed.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectMAnalyticsManager(instance, mAnalyticsManagerProvider.get());
  }

  public static void injectMAnalyticsManager(PairDeviceActivity instance,
      AnalyticsManager mAnalyticsManager) {
    // Direct field write; mAnalyticsManager on the activity must stay non-private for this to
    // compile.
    instance.mAnalyticsManager = mAnalyticsManager;
  }
}
