/*
 * Sets the injected fields of a ContactsFragment from three providers. create and the constructor
 * only store the providers. injectMembers takes one value from each: the android injector goes
 * through DaggerFragment_MembersInjector, and then mAnalyticsManager and navigator are assigned
 * directly. Direct assignment works because both fields are package-private and this class is in
 * the same package.
 */
package com.obsatro.mydrive.gui.fragments.contacts;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.gui.Navigator;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ContactsFragment_MembersInjector implements MembersInjector<ContactsFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  private final Provider<Navigator> navigatorProvider;

  public ContactsFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<Navigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<ContactsFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<Navigator> navigatorProvider) {
    return new ContactsFragment_MembersInjector(androidInjectorProvider,
        mAnalyticsManagerProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(ContactsFragment instance) {
    // The superclass's member is injected first, then this fragment's own fields.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectMAnalyticsManager(instance, mAnalyticsManagerProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  // Static setters let one field be set on a given instance without creating an injector.
  public static void injectMAnalyticsManager(ContactsFragment instance,
      AnalyticsManager mAnalyticsManager) {
    instance.mAnalyticsManager = mAnalyticsManager;
  }

  public static void injectNavigator(ContactsFragment instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
