/*
 * Dagger members injector for AddFavoriteSearchFragment. injectMembers first sets the Android
 * injector through DaggerFragment_MembersInjector, then assigns a Navigator from its provider to
 * the fragment's package-visible navigator field.
 */
package com.obsatro.mydrive.gui.fragments.favorites;

import com.obsatro.mydrive.gui.Navigator;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class AddFavoriteSearchFragment_MembersInjector implements MembersInjector<AddFavoriteSearchFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<Navigator> navigatorProvider;

  public AddFavoriteSearchFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<AddFavoriteSearchFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> navigatorProvider) {
    return new AddFavoriteSearchFragment_MembersInjector(androidInjectorProvider, navigatorProvider);
  }

  /**
   * Both providers are asked for a value on each call, so each injected instance gets whatever the
   * providers return at that moment.
   */
  @Override
  public void injectMembers(AddFavoriteSearchFragment instance) {
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  /**
   * Writes the field directly, which works because the injector shares the fragment's package.
   */
  public static void injectNavigator(AddFavoriteSearchFragment instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
