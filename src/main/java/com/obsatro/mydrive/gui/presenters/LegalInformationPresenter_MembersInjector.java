/*
 * Sets the analytics manager field of a LegalInformationPresenter from a provider, either via an
 * injector instance or via the static helper.
 */
package com.obsatro.mydrive.gui.presenters;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LegalInformationPresenter_MembersInjector implements MembersInjector<LegalInformationPresenter> {
  /**
   * Consulted once per injection, so every injected presenter gets the instance the provider
   * yields at that time.
   */
  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  public LegalInformationPresenter_MembersInjector(Provider<AnalyticsManager> mAnalyticsManagerProvider) {  
      this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
  }

  public static MembersInjector<LegalInformationPresenter> create(Provider<AnalyticsManager> mAnalyticsManagerProvider) {  
      return new LegalInformationPresenter_MembersInjector(mAnalyticsManagerProvider);
  }

  /**
   * Throws a NullPointerException for a null presenter before asking the provider for anything.
   */
  @Override
  public void injectMembers(LegalInformationPresenter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
  }

  /**
   * Static form without the null guard; passing a null instance throws when the field is assigned.
   */
  public static void injectMAnalyticsManager(LegalInformationPresenter instance, Provider<AnalyticsManager> mAnalyticsManagerProvider) {  
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
  }
}
