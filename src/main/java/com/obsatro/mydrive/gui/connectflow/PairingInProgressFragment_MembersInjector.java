/*
 * Fills a PairingInProgressFragment with the Android injector, PND controller and connect-flow
 * navigator from providers captured at construction. injectMembers reads each provider once per
 * call. It sets the DaggerFragment base injector first, then passes the PND controller and the
 * navigator to their static setters.
 */
package com.obsatro.mydrive.gui.connectflow;

import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator;
import com.obsatro.pnd.PndController;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class PairingInProgressFragment_MembersInjector implements MembersInjector<PairingInProgressFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<PndController> pndControllerProvider;

  private final Provider<ConnectFlowNavigator> navigatorProvider;

  /**
   * Stores the providers without calling them; no dependency is obtained until injectMembers runs.
   */
  public PairingInProgressFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<PndController> pndControllerProvider,
      Provider<ConnectFlowNavigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.pndControllerProvider = pndControllerProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<PairingInProgressFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<PndController> pndControllerProvider,
      Provider<ConnectFlowNavigator> navigatorProvider) {
    return new PairingInProgressFragment_MembersInjector(androidInjectorProvider, pndControllerProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(PairingInProgressFragment instance) {
    // The base-class injector is assigned first. The PND controller and navigator are then read
    // from their providers on every call, replacing any earlier values.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectPndController(instance, pndControllerProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  public static void injectPndController(PairingInProgressFragment instance,
      PndController pndController) {
    // Plain assignment with no null check; a null from the provider leaves the field null.
    instance.pndController = pndController;
  }

  public static void injectNavigator(PairingInProgressFragment instance,
      ConnectFlowNavigator navigator) {
    instance.navigator = navigator;
  }
}
