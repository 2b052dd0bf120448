/*
 * Fills the analytics manager field of a ConnectStartPresenter from a provider, through either an
 * injector instance or the static helper.
 */
package com.obsatro.mydrive.gui.presenters;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConnectStartPresenter_MembersInjector implements MembersInjector<ConnectStartPresenter> {
  /**
   * The provider is asked on every injection, so each presenter receives whatever instance it
   * returns then.
   */
  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  public ConnectStartPresenter_MembersInjector(Provider<AnalyticsManager> mAnalyticsManagerProvider) {  
      this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
  }

  public static MembersInjector<ConnectStartPresenter> create(Provider<AnalyticsManager> mAnalyticsManagerProvider) {  
      return new ConnectStartPresenter_MembersInjector(mAnalyticsManagerProvider);
  }

  /**
   * A null presenter is rejected with a NullPointerException before the provider is queried.
   */
  @Override
  public void injectMembers(ConnectStartPresenter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
  }

  /**
   * Static variant that skips the null check; a null instance throws only at the field assignment.
   */
  public static void injectMAnalyticsManager(ConnectStartPresenter instance, Provider<AnalyticsManager> mAnalyticsManagerProvider) {  
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
  }
}
