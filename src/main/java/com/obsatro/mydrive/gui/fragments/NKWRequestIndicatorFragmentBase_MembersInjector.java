/*
 * Dagger members injector for NKWRequestIndicatorFragmentBase, holding a provider for the
 * DaggerFragment Android injector and one for Navigator. injectMembers sets the base Android
 * injector first and then the navigator field. It calls get on each provider on every injection.
 */
package com.obsatro.mydrive.gui.fragments;

import com.obsatro.mydrive.gui.Navigator;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class NKWRequestIndicatorFragmentBase_MembersInjector implements MembersInjector<NKWRequestIndicatorFragmentBase> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<Navigator> navigatorProvider;

  public NKWRequestIndicatorFragmentBase_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<NKWRequestIndicatorFragmentBase> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> navigatorProvider) {
    return new NKWRequestIndicatorFragmentBase_MembersInjector(androidInjectorProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(NKWRequestIndicatorFragmentBase instance) {
    // Superclass injection comes before the fragment's own field.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  /**
   * Public and static, so it can be called without an injector instance. It writes the
   * package-private field directly.
   */
  public static void injectNavigator(NKWRequestIndicatorFragmentBase instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
