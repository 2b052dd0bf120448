/*
 * Fills the injected fields of a ConnectSuccessfulFragment. injectMembers sets the Android
 * injector through the DaggerFragment injector and then the navigator, each from its provider's
 * get(). create wraps the two providers, and injectNavigator sets the navigator without going
 * through a provider.
 */
package com.obsatro.mydrive.gui.connectflow;

import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class ConnectSuccessfulFragment_MembersInjector
    implements MembersInjector<ConnectSuccessfulFragment> {
  /**
   * Providers are held instead of values, so no object is fetched until injectMembers is called.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ConnectFlowNavigator> navigatorProvider;

  public ConnectSuccessfulFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ConnectFlowNavigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<ConnectSuccessfulFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ConnectFlowNavigator> navigatorProvider) {
    return new ConnectSuccessfulFragment_MembersInjector(androidInjectorProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(ConnectSuccessfulFragment instance) {
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    // The navigator is assigned after base-class injection, matching the order used by the other
    // connect flow screens here.
    injectNavigator(instance, navigatorProvider.get());
  }

  public static void injectNavigator(ConnectSuccessfulFragment instance,
      ConnectFlowNavigator navigator) {
    instance.navigator = navigator;
  }
}
