/*
 * Sets the two injectable fields of a Nav4CountrySelectFragment: the Android injector held by its
 * DaggerFragment base, and the connect-flow navigator. Both providers are captured at construction
 * and read only inside injectMembers.
 */
package com.obsatro.mydrive.gui.connectflow;

import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class Nav4CountrySelectFragment_MembersInjector implements MembersInjector<Nav4CountrySelectFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ConnectFlowNavigator> navigatorProvider;

  public Nav4CountrySelectFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ConnectFlowNavigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<Nav4CountrySelectFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ConnectFlowNavigator> navigatorProvider) {
    return new Nav4CountrySelectFragment_MembersInjector(androidInjectorProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(Nav4CountrySelectFragment instance) {
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    // Runs after the base-class injector is set; navigatorProvider.get() is called again on every
    // injectMembers call.
    injectNavigator(instance, navigatorProvider.get());
  }

  public static void injectNavigator(Nav4CountrySelectFragment instance,
      ConnectFlowNavigator navigator) {
    // Plain assignment with no null check, so whatever the provider yields, null included, ends up
    // in the field.
    instance.navigator = navigator;
  }
}
