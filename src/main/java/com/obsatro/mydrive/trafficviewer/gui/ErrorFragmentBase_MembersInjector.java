/*
 * Fills the injectable members of an ErrorFragmentBase from two providers. injectMembers reads one
 * value from each provider. The Android injector goes to the base DaggerFragment's field through
 * Dagger's own fragment injector, and the Navigator is written straight into the fragment. The
 * static create and injectNavigator methods can be used without holding an instance of this class.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import com.obsatro.mydrive.gui.Navigator;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class ErrorFragmentBase_MembersInjector implements MembersInjector<ErrorFragmentBase> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<Navigator> navigatorProvider;

  public ErrorFragmentBase_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<ErrorFragmentBase> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> navigatorProvider) {
    return new ErrorFragmentBase_MembersInjector(androidInjectorProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(ErrorFragmentBase instance) {
    // The base fragment's injector is filled first, then the navigator. Each injectMembers call
    // asks both providers again, so injecting twice can assign different objects.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  public static void injectNavigator(ErrorFragmentBase instance, Navigator navigator) {
    // This is a direct field write, so ErrorFragmentBase must keep navigator visible to this
    // package. A null argument is stored as is.
    instance.navigator = navigator;
  }
}
