/*
 * Supplies ServicesStatusModel with its AnalyticsManager through field injection. The instance
 * method and the static method both write the field from the provider, which is asked for a value
 * on every injection.
 */
package com.obsatro.mydrive.gui.model;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ServicesStatusModel_MembersInjector implements MembersInjector<ServicesStatusModel> {
  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  public ServicesStatusModel_MembersInjector(Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
  }

  public static MembersInjector<ServicesStatusModel> create(Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    return new ServicesStatusModel_MembersInjector(mAnalyticsManagerProvider);
  }

  @Override
  public void injectMembers(ServicesStatusModel instance) {
    // A null target fails at once with a NullPointerException instead of failing at the field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
  }

  /**
   * Same field write without the null check, for callers that hold their own provider.
   */
  public static void injectMAnalyticsManager(ServicesStatusModel instance, Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
  }
}
