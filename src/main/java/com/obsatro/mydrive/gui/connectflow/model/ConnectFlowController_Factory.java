/*
 * Supplies ConnectFlowController instances to Dagger. get() reads a ConnectFlowNavigator from the
 * stored provider on every call and hands it to newInstance, so each call builds a new controller.
 * create is a static shorthand for the constructor.
 */
package com.obsatro.mydrive.gui.connectflow.model;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectFlowController_Factory implements Factory<ConnectFlowController> {
  private final Provider<ConnectFlowNavigator> navigatorProvider;

  public ConnectFlowController_Factory(Provider<ConnectFlowNavigator> navigatorProvider) {
    this.navigatorProvider = navigatorProvider;
  }

  @Override
  public ConnectFlowController get() {
    // The provider is resolved here, not in the constructor, so the navigator's own binding
    // decides whether it is shared.
    return newInstance(navigatorProvider.get());
  }

  public static ConnectFlowController_Factory create(
      Provider<ConnectFlowNavigator> navigatorProvider) {
    return new ConnectFlowController_Factory(navigatorProvider);
  }

  public static ConnectFlowController newInstance(ConnectFlowNavigator navigator) {
    return new ConnectFlowController(navigator);
  }
}
