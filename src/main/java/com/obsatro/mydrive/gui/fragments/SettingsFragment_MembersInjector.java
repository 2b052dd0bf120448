/*
 * Dagger members injector for SettingsFragment, built through create or the constructor from three
 * providers. injectMembers sets the DaggerFragment Android injector first, then analyticsManager,
 * then pndController. It calls get on each provider every time, so the scope bound to each
 * provider decides whether fragments share instances. Both fields must be set before
 * onActivityCreated hands them to the presenter.
 */
package com.obsatro.mydrive.gui.fragments;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.pnd.PndController;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<PndController> pndControllerProvider;

  public SettingsFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<PndController> pndControllerProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.pndControllerProvider = pndControllerProvider;
  }

  public static MembersInjector<SettingsFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<PndController> pndControllerProvider) {
    return new SettingsFragment_MembersInjector(androidInjectorProvider, analyticsManagerProvider, pndControllerProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    // Base-class injection precedes the fragment's own fields.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectPndController(instance, pndControllerProvider.get());
  }

  /**
   * These static helpers write the package-private fields directly and can be called without an
   * injector instance.
   */
  public static void injectAnalyticsManager(SettingsFragment instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  public static void injectPndController(SettingsFragment instance,
      PndController pndController) {
    instance.pndController = pndController;
  }
}
