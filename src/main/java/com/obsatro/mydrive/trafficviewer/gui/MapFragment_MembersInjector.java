/*
 * Fills the injectable members of a MapFragment from two providers. injectMembers first passes the
 * Android injector to the base DaggerFragment through Dagger's fragment injector, then writes the
 * Navigator into the fragment. The static create and injectNavigator methods let callers build
 * this injector or set the navigator alone.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import com.obsatro.mydrive.gui.Navigator;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class MapFragment_MembersInjector implements MembersInjector<MapFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<Navigator> navigatorProvider;

  public MapFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<MapFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> navigatorProvider) {
    return new MapFragment_MembersInjector(androidInjectorProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(MapFragment instance) {
    // Both providers are queried again on each injectMembers call. The order is base-class
    // injector first, then the navigator.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  public static void injectNavigator(MapFragment instance, Navigator navigator) {
    // The direct write needs MapFragment's navigator field to be visible to this package. A null
    // value is stored unchanged.
    instance.navigator = navigator;
  }
}
