/*
 * Supplies a NoNeedToPairFragment with the Android injector, PND controller, navigator and
 * connect-flow controller. The providers are stored at construction. injectMembers first sets the
 * base DaggerFragment's injector through its helper. It then reads each remaining provider once
 * and passes the value to the matching static setter.
 */
package com.obsatro.mydrive.gui.connectflow;

import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowController;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator;
import com.obsatro.pnd.PndController;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class NoNeedToPairFragment_MembersInjector implements MembersInjector<NoNeedToPairFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<PndController> pndControllerProvider;

  private final Provider<ConnectFlowNavigator> navigatorProvider;

  private final Provider<ConnectFlowController> controllerProvider;

  /**
   * Parameter order here is android injector, PND controller, navigator, controller; create passes
   * its arguments through in that order.
   */
  public NoNeedToPairFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<PndController> pndControllerProvider,
      Provider<ConnectFlowNavigator> navigatorProvider,
      Provider<ConnectFlowController> controllerProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.pndControllerProvider = pndControllerProvider;
    this.navigatorProvider = navigatorProvider;
    this.controllerProvider = controllerProvider;
  }

  public static MembersInjector<NoNeedToPairFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<PndController> pndControllerProvider,
      Provider<ConnectFlowNavigator> navigatorProvider,
      Provider<ConnectFlowController> controllerProvider) {
    return new NoNeedToPairFragment_MembersInjector(androidInjectorProvider, pndControllerProvider, navigatorProvider, controllerProvider);
  }

  @Override
  public void injectMembers(NoNeedToPairFragment instance) {
    // Each call re-reads all four providers, so a second injection replaces every field with the
    // providers' current values.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectPndController(instance, pndControllerProvider.get());
    injectNavigator(instance, navigatorProvider.get());
    injectController(instance, controllerProvider.get());
  }

  public static void injectPndController(NoNeedToPairFragment instance,
      PndController pndController) {
    instance.pndController = pndController;
  }

  public static void injectNavigator(NoNeedToPairFragment instance,
      ConnectFlowNavigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectController(NoNeedToPairFragment instance,
      ConnectFlowController controller) {
    // Assigns without checking for null; the fragment receives exactly what controllerProvider
    // returned.
    instance.controller = controller;
  }
}
