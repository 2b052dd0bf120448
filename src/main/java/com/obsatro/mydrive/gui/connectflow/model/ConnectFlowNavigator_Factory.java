/*
 * Supplies ConnectFlowNavigator instances to Dagger. Each get() pulls an AnalyticsManager from the
 * stored provider and passes it to newInstance, which builds a new navigator. create wraps the
 * constructor so callers can build the factory from a provider alone.
 */
package com.obsatro.mydrive.gui.connectflow.model;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectFlowNavigator_Factory implements Factory<ConnectFlowNavigator> {
  private final Provider<AnalyticsManager> analyticsManagerProvider;

  public ConnectFlowNavigator_Factory(Provider<AnalyticsManager> analyticsManagerProvider) {
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  @Override
  public ConnectFlowNavigator get() {
    return newInstance(analyticsManagerProvider.get());
  }

  public static ConnectFlowNavigator_Factory create(
      Provider<AnalyticsManager> analyticsManagerProvider) {
    return new ConnectFlowNavigator_Factory(analyticsManagerProvider);
  }

  /**
   * Lets callers that already hold an AnalyticsManager build a navigator without going through a
   * provider.
   */
  public static ConnectFlowNavigator newInstance(AnalyticsManager analyticsManager) {
    return new ConnectFlowNavigator(analyticsManager);
  }
}
