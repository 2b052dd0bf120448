/*
 * Populates a Nav4SPPInstructionsFragment with four dependencies taken from Dagger providers that
 * are held since construction. injectMembers reads each provider once per call and assigns the
 * results. It sets the Android injector through the DaggerFragment base helper first, then the
 * navigator, the flow controller and the PND controller. Each static inject method writes one
 * field, so a single dependency can also be set by hand.
 */
package com.obsatro.mydrive.gui.connectflow;

import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowController;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator;
import com.obsatro.pnd.PndController;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class Nav4SPPInstructionsFragment_MembersInjector implements MembersInjector<Nav4SPPInstructionsFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ConnectFlowNavigator> navigatorProvider;

  private final Provider<ConnectFlowController> controllerProvider;

  private final Provider<PndController> pndControllerProvider;

  /**
   * Parameter order here is android injector, navigator, controller, PND controller; create
   * forwards its arguments in this same order.
   */
  public Nav4SPPInstructionsFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ConnectFlowNavigator> navigatorProvider,
      Provider<ConnectFlowController> controllerProvider,
      Provider<PndController> pndControllerProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.navigatorProvider = navigatorProvider;
    this.controllerProvider = controllerProvider;
    this.pndControllerProvider = pndControllerProvider;
  }

  public static MembersInjector<Nav4SPPInstructionsFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ConnectFlowNavigator> navigatorProvider,
      Provider<ConnectFlowController> controllerProvider,
      Provider<PndController> pndControllerProvider) {
    return new Nav4SPPInstructionsFragment_MembersInjector(androidInjectorProvider, navigatorProvider, controllerProvider, pndControllerProvider);
  }

  @Override
  public void injectMembers(Nav4SPPInstructionsFragment instance) {
    // The base-class injector goes first; the three fragment fields follow in declaration order,
    // each from one fresh get call.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectNavigator(instance, navigatorProvider.get());
    injectController(instance, controllerProvider.get());
    injectPndController(instance, pndControllerProvider.get());
  }

  public static void injectNavigator(Nav4SPPInstructionsFragment instance,
      ConnectFlowNavigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectController(Nav4SPPInstructionsFragment instance,
      ConnectFlowController controller) {
    instance.controller = controller;
  }

  public static void injectPndController(Nav4SPPInstructionsFragment instance,
      PndController pndController) {
    // Direct write to the fragment's pndController field, which therefore must stay visible from
    // this package.
    instance.pndController = pndController;
  }
}
