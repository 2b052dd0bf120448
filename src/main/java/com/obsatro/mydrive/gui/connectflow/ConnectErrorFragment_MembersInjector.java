/*
 * Fills the injected fields of a ConnectErrorFragment. injectMembers takes one value from each
 * provider and sets the Android injector through the DaggerFragment injector, then sets the
 * navigator. The static create factory and injectNavigator let other code build this injector or
 * set the navigator field on its own.
 */
package com.obsatro.mydrive.gui.connectflow;

import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class ConnectErrorFragment_MembersInjector
    implements MembersInjector<ConnectErrorFragment> {
  /**
   * Providers are kept rather than values, and get() runs only inside injectMembers.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ConnectFlowNavigator> navigatorProvider;

  public ConnectErrorFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ConnectFlowNavigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<ConnectErrorFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ConnectFlowNavigator> navigatorProvider) {
    return new ConnectErrorFragment_MembersInjector(androidInjectorProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(ConnectErrorFragment instance) {
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    // The navigator is set after the base-class injector, so the fields of DaggerFragment are
    // filled first.
    injectNavigator(instance, navigatorProvider.get());
  }

  public static void injectNavigator(ConnectErrorFragment instance, ConnectFlowNavigator navigator) {
    instance.navigator = navigator;
  }
}
