/*
 * Fills the five injected fields of a ConnectFlowActivity. injectMembers first sets the Android
 * injector through the DaggerAppCompatActivity injector, then sets the flow controller, start flow
 * controller, navigator and PndController in that order. Each value comes from its provider's
 * get() when injection runs. The static create factory takes the same arguments in the same order
 * as the constructor. The public per-field methods let other code set a single field without going
 * through the providers.
 */
package com.obsatro.mydrive.gui.connectflow;

import com.obsatro.mydrive.gui.StartFlowController;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowController;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator;
import com.obsatro.pnd.PndController;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class ConnectFlowActivity_MembersInjector
    implements MembersInjector<ConnectFlowActivity> {
  /**
   * Only providers are held. No field of the activity is touched until injectMembers runs.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ConnectFlowController> mConnectFlowControllerProvider;

  private final Provider<StartFlowController> startFlowControllerProvider;

  private final Provider<ConnectFlowNavigator> navigatorProvider;

  private final Provider<PndController> pndControllerProvider;

  public ConnectFlowActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ConnectFlowController> mConnectFlowControllerProvider,
      Provider<StartFlowController> startFlowControllerProvider,
      Provider<ConnectFlowNavigator> navigatorProvider,
      Provider<PndController> pndControllerProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.mConnectFlowControllerProvider = mConnectFlowControllerProvider;
    this.startFlowControllerProvider = startFlowControllerProvider;
    this.navigatorProvider = navigatorProvider;
    this.pndControllerProvider = pndControllerProvider;
  }

  public static MembersInjector<ConnectFlowActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ConnectFlowController> mConnectFlowControllerProvider,
      Provider<StartFlowController> startFlowControllerProvider,
      Provider<ConnectFlowNavigator> navigatorProvider,
      Provider<PndController> pndControllerProvider) {
    return new ConnectFlowActivity_MembersInjector(androidInjectorProvider, mConnectFlowControllerProvider, startFlowControllerProvider, navigatorProvider, pndControllerProvider);
  }

  @Override
  public void injectMembers(ConnectFlowActivity instance) {
    // The base activity's injector is filled before any ConnectFlowActivity field, so the base
    // class is set up first.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectMConnectFlowController(instance, mConnectFlowControllerProvider.get());
    injectStartFlowController(instance, startFlowControllerProvider.get());
    injectNavigator(instance, navigatorProvider.get());
    injectPndController(instance, pndControllerProvider.get());
  }

  /**
   * Assigns directly to a package-visible field, so ConnectFlowActivity must keep that field
   * non-private and in this package.
   */
  public static void injectMConnectFlowController(ConnectFlowActivity instance,
      ConnectFlowController mConnectFlowController) {
    instance.mConnectFlowController = mConnectFlowController;
  }

  public static void injectStartFlowController(ConnectFlowActivity instance,
      StartFlowController startFlowController) {
    instance.startFlowController = startFlowController;
  }

  public static void injectNavigator(ConnectFlowActivity instance,
      ConnectFlowNavigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectPndController(ConnectFlowActivity instance,
      PndController pndController) {
    instance.pndController = pndController;
  }
}
