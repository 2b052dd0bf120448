/*
 * Fills the activity's analytics manager from a Dagger provider, either through the
 * MembersInjector interface or through the static helper.
 */
package com.obsatro.mydrive.gui.activities.reactNative;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReactNativeBaseActivity_MembersInjector implements MembersInjector<ReactNativeBaseActivity> {
  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  public ReactNativeBaseActivity_MembersInjector(Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
  }

  public static MembersInjector<ReactNativeBaseActivity> create(Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    return new ReactNativeBaseActivity_MembersInjector(mAnalyticsManagerProvider);
  }

  @Override
  public void injectMembers(ReactNativeBaseActivity instance) {
    // A null instance is rejected before the provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
  }

  /**
   * Performs the same assignment as injectMembers, without the null check.
   */
  public static void injectMAnalyticsManager(ReactNativeBaseActivity instance, Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
  }
}
