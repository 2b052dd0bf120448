/*
 * Injects an AnalyticsManager into a PairDeviceActivity by taking a fresh value from the provider.
 * The instance method rejects null, while the static helper assigns the field directly without a
 * null check.
 */
package com.obsatro.mydrive.gui.activities;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PairDeviceActivity_MembersInjector implements MembersInjector<PairDeviceActivity> {
  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  public PairDeviceActivity_MembersInjector(Provider<AnalyticsManager> mAnalyticsManagerProvider) {  
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
  }

  public static MembersInjector<PairDeviceActivity> create(Provider<AnalyticsManager> mAnalyticsManagerProvider) {  
      return new PairDeviceActivity_MembersInjector(mAnalyticsManagerProvider);
  }

  @Override
  public void injectMembers(PairDeviceActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    // Each injection calls provider.get(), so any scoping is the provider's concern.
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
  }
  
  public static void injectMAnalyticsManager(PairDeviceActivity instance, Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
  }
}
