/*
 * Fills the injected fields of ContactWrongAddressFragment for Dagger. injectMembers gives the
 * Android injector to the base DaggerFragment injector first, then assigns the Navigator taken
 * from its provider.
 */
package com.obsatro.mydrive.gui.fragments.contacts;

import com.obsatro.mydrive.gui.Navigator;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class ContactWrongAddressFragment_MembersInjector
    implements MembersInjector<ContactWrongAddressFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<Navigator> navigatorProvider;

  public ContactWrongAddressFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<ContactWrongAddressFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> navigatorProvider) {
    return new ContactWrongAddressFragment_MembersInjector(
        androidInjectorProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(ContactWrongAddressFragment instance) {
    // The base class is injected before the navigator field, so both are set by the time the
    // fragment uses them.
    DaggerFragment_MembersInjector.injectAndroidInjector(
        instance, androidInjectorProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  /**
   * Writes the package-visible field directly; making the fragment's field private would break
   * this assignment.
   */
  public static void injectNavigator(
      ContactWrongAddressFragment instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
