/*
 * Fills the injected fields of ContactMultipleFragment for Dagger. injectMembers first hands the
 * Android injector to the base DaggerFragment injector, then assigns the AnalyticsManager and then
 * the Navigator. Each value is fetched from its provider at injection time.
 */
package com.obsatro.mydrive.gui.fragments.contacts;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.gui.Navigator;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class ContactMultipleFragment_MembersInjector
    implements MembersInjector<ContactMultipleFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  private final Provider<Navigator> navigatorProvider;

  public ContactMultipleFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<Navigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<ContactMultipleFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<Navigator> navigatorProvider) {
    return new ContactMultipleFragment_MembersInjector(
        androidInjectorProvider, mAnalyticsManagerProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(ContactMultipleFragment instance) {
    // Base class injection runs first, then this class's fields in the order analytics, navigator.
    DaggerFragment_MembersInjector.injectAndroidInjector(
        instance, androidInjectorProvider.get());
    injectMAnalyticsManager(instance, mAnalyticsManagerProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  public static void injectMAnalyticsManager(
      ContactMultipleFragment instance, AnalyticsManager mAnalyticsManager) {
    instance.mAnalyticsManager = mAnalyticsManager;
  }

  public static void injectNavigator(
      ContactMultipleFragment instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
