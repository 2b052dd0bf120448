/*
 * Supplies MainActivityPresenter's two @Inject fields, the analytics manager and the device
 * controller, through Dagger's MembersInjector contract. Each injectMembers call asks both
 * providers for a value.
 */
package com.obsatro.mydrive.gui.presenters;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.pnd.PndController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivityPresenter_MembersInjector implements MembersInjector<MainActivityPresenter> {
  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  private final Provider<PndController> pndControllerProvider;

  public MainActivityPresenter_MembersInjector(
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<PndController> pndControllerProvider) {
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
    this.pndControllerProvider = pndControllerProvider;
  }

  public static MembersInjector<MainActivityPresenter> create(
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<PndController> pndControllerProvider) {
    return new MainActivityPresenter_MembersInjector(
        mAnalyticsManagerProvider, pndControllerProvider);
  }

  @Override
  public void injectMembers(MainActivityPresenter instance) {
    // Assigns the fields directly, overwriting any value a constructor set.
    injectMAnalyticsManager(instance, mAnalyticsManagerProvider.get());
    injectPndController(instance, pndControllerProvider.get());
  }

  public static void injectMAnalyticsManager(
      MainActivityPresenter instance, AnalyticsManager mAnalyticsManager) {
    instance.mAnalyticsManager = mAnalyticsManager;
  }

  public static void injectPndController(
      MainActivityPresenter instance, PndController pndController) {
    instance.pndController = pndController;
  }
}
