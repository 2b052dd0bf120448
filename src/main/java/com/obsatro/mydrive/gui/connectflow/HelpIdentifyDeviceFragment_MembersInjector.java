/*
 * Fills the dependency fields of a HelpIdentifyDeviceFragment from five Dagger providers that are
 * captured once, at construction or through create. injectMembers then reads one value from each
 * provider and writes it into the fragment. It sets the Android injector through the
 * DaggerFragment base-class helper first, then the analytics manager, flow controller, PND
 * controller and navigator. Each static inject method assigns a single field, so a caller that
 * already holds a value can set that field without a provider.
 */
package com.obsatro.mydrive.gui.connectflow;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowController;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator;
import com.obsatro.pnd.PndController;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class HelpIdentifyDeviceFragment_MembersInjector implements MembersInjector<HelpIdentifyDeviceFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  private final Provider<ConnectFlowController> controllerProvider;

  private final Provider<PndController> pndControllerProvider;

  private final Provider<ConnectFlowNavigator> navigatorProvider;

  /**
   * Providers are stored as given, with no null check; a null provider only fails later, when
   * injectMembers calls get on it.
   */
  public HelpIdentifyDeviceFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<ConnectFlowController> controllerProvider,
      Provider<PndController> pndControllerProvider,
      Provider<ConnectFlowNavigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
    this.controllerProvider = controllerProvider;
    this.pndControllerProvider = pndControllerProvider;
    this.navigatorProvider = navigatorProvider;
  }

  /**
   * Static factory with the same parameters and order as the constructor, returned as the
   * MembersInjector interface type.
   */
  public static MembersInjector<HelpIdentifyDeviceFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<ConnectFlowController> controllerProvider,
      Provider<PndController> pndControllerProvider,
      Provider<ConnectFlowNavigator> navigatorProvider) {
    return new HelpIdentifyDeviceFragment_MembersInjector(androidInjectorProvider, mAnalyticsManagerProvider, controllerProvider, pndControllerProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(HelpIdentifyDeviceFragment instance) {
    // The base-class injector is set before the fragment's own fields. Each provider's get is
    // called once per injectMembers call, so injecting the same fragment again re-reads every
    // provider and overwrites the fields.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectMAnalyticsManager(instance, mAnalyticsManagerProvider.get());
    injectController(instance, controllerProvider.get());
    injectPndController(instance, pndControllerProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  public static void injectMAnalyticsManager(HelpIdentifyDeviceFragment instance,
      AnalyticsManager mAnalyticsManager) {
    // Direct field assignment, so mAnalyticsManager on HelpIdentifyDeviceFragment must stay
    // accessible from this package.
    instance.mAnalyticsManager = mAnalyticsManager;
  }

  public static void injectController(HelpIdentifyDeviceFragment instance,
      ConnectFlowController controller) {
    instance.controller = controller;
  }

  public static void injectPndController(HelpIdentifyDeviceFragment instance,
      PndController pndController) {
    instance.pndController = pndController;
  }

  public static void injectNavigator(HelpIdentifyDeviceFragment instance,
      ConnectFlowNavigator navigator) {
    instance.navigator = navigator;
  }
}
