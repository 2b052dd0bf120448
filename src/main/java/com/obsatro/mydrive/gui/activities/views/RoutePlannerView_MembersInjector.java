/*
 * Fills the mAnalyticsManager field of a RoutePlannerView from a Provider, in Dagger's
 * MembersInjector form. The provider is stored once through the constructor or create and is asked
 * on every injection, so each call writes the value get() returns then.
 */
package com.obsatro.mydrive.gui.activities.views;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class RoutePlannerView_MembersInjector implements MembersInjector<RoutePlannerView> {
  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  public RoutePlannerView_MembersInjector(Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
  }

  public static MembersInjector<RoutePlannerView> create(
      Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    return new RoutePlannerView_MembersInjector(mAnalyticsManagerProvider);}

  @Override
  public void injectMembers(RoutePlannerView instance) {
    // A null target is rejected with a NullPointerException before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
      instance.mAnalyticsManager = mAnalyticsManagerProvider.get();}

  /**
   * Same field write as injectMembers but with a provider supplied per call and no null check.
   */
  public static void injectMAnalyticsManager(
      RoutePlannerView instance, Provider<AnalyticsManager> mAnalyticsManagerProvider) {
      instance.mAnalyticsManager = mAnalyticsManagerProvider.get();}
}
