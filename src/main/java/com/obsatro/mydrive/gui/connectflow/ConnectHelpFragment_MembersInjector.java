/*
 * Fills the injected fields of a ConnectHelpFragment. injectMembers gets the Android injector and
 * the navigator from their providers and assigns them in that order, with the first going through
 * the DaggerFragment injector. create builds an instance from the two providers, and
 * injectNavigator sets only the navigator field.
 */
package com.obsatro.mydrive.gui.connectflow;

import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class ConnectHelpFragment_MembersInjector
    implements MembersInjector<ConnectHelpFragment> {
  /**
   * Each provider is read once per injectMembers call and never stored as a value.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ConnectFlowNavigator> navigatorProvider;

  public ConnectHelpFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ConnectFlowNavigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<ConnectHelpFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ConnectFlowNavigator> navigatorProvider) {
    return new ConnectHelpFragment_MembersInjector(androidInjectorProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(ConnectHelpFragment instance) {
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  public static void injectNavigator(ConnectHelpFragment instance,
      ConnectFlowNavigator navigator) {
    // Direct assignment means the fragment's navigator field must stay visible within this
    // package.
    instance.navigator = navigator;
  }
}
