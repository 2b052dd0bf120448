/*
 * Sets the injected fields of an NKWRequestIndicatorFragment from three providers, which the
 * constructor and create only store. injectMembers fills the Dagger android injector, then the
 * base class's navigator through NKWRequestIndicatorFragmentBase_MembersInjector, then this
 * subclass's own navigator field. The two navigator fields are separate and each gets its own
 * provider call.
 */
package com.obsatro.mydrive.gui.fragments.contacts;

import com.obsatro.mydrive.gui.Navigator;
import com.obsatro.mydrive.gui.fragments.NKWRequestIndicatorFragmentBase_MembersInjector;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NKWRequestIndicatorFragment_MembersInjector implements MembersInjector<NKWRequestIndicatorFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<Navigator> baseNavigatorProvider;

  private final Provider<Navigator> navigatorProvider;

  public NKWRequestIndicatorFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> baseNavigatorProvider, Provider<Navigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.baseNavigatorProvider = baseNavigatorProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<NKWRequestIndicatorFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> baseNavigatorProvider, Provider<Navigator> navigatorProvider) {
    return new NKWRequestIndicatorFragment_MembersInjector(androidInjectorProvider,
        baseNavigatorProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(NKWRequestIndicatorFragment instance) {
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    // Base-class fields are set before the subclass field.
    NKWRequestIndicatorFragmentBase_MembersInjector.injectNavigator(instance, baseNavigatorProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  // Assigns the package-private field directly, so it can set up a given instance without building
  // an injector.
  public static void injectNavigator(NKWRequestIndicatorFragment instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
