/*
 * Fills the fragment's injected members from providers: first the Android injector through
 * DaggerFragment_MembersInjector, then the navigator field. Each injectMembers call takes new
 * values from the providers' get().
 */
package com.obsatro.mydrive.trafficviewer.gui;

import com.obsatro.mydrive.gui.Navigator;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class AddFavoriteFragment_MembersInjector implements MembersInjector<AddFavoriteFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<Navigator> navigatorProvider;

  public AddFavoriteFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<AddFavoriteFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> navigatorProvider) {
    return new AddFavoriteFragment_MembersInjector(androidInjectorProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(AddFavoriteFragment instance) {
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  /**
   * Writes the package-private navigator field directly, so this class must share the fragment's
   * package and the field cannot be private.
   */
  public static void injectNavigator(AddFavoriteFragment instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
