/*
 * Builds Navigator objects for Dagger. get() takes an AnalyticsManager from the stored provider on
 * each call and passes it to newInstance, so every call yields a new Navigator. create and
 * newInstance offer the same two steps as static entry points.
 */
package com.obsatro.mydrive.gui;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Navigator_Factory implements Factory<Navigator> {
  private final Provider<AnalyticsManager> analyticsManagerProvider;

  public Navigator_Factory(Provider<AnalyticsManager> analyticsManagerProvider) {
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  @Override
  public Navigator get() {
    return newInstance(analyticsManagerProvider.get());
  }

  public static Navigator_Factory create(Provider<AnalyticsManager> analyticsManagerProvider) {
    return new Navigator_Factory(analyticsManagerProvider);
  }

  public static Navigator newInstance(AnalyticsManager analyticsManager) {
    return new Navigator(analyticsManager);
  }
}
