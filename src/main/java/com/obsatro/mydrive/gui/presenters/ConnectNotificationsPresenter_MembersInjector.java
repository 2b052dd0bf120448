/*
 * Sets the field-injected AnalyticsManager on a ConnectNotificationsPresenter for Dagger. create
 * wraps a provider; injectMembers rejects null, then takes a value from the provider and assigns
 * the field. The static helper makes the same assignment without the null check.
 */
package com.obsatro.mydrive.gui.presenters;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConnectNotificationsPresenter_MembersInjector implements MembersInjector<ConnectNotificationsPresenter> {
  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;
  
  public ConnectNotificationsPresenter_MembersInjector(Provider<AnalyticsManager> mAnalyticsManagerProvider) {  
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
  }

  public static MembersInjector<ConnectNotificationsPresenter> create(Provider<AnalyticsManager> mAnalyticsManagerProvider) {  
      return new ConnectNotificationsPresenter_MembersInjector(mAnalyticsManagerProvider);
  }

  @Override
  public void injectMembers(ConnectNotificationsPresenter instance) {  
    // A null instance fails at once with an explicit message instead of a bare field access error.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
  }

  public static void injectMAnalyticsManager(ConnectNotificationsPresenter instance, Provider<AnalyticsManager> mAnalyticsManagerProvider) {  
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
  }
}
