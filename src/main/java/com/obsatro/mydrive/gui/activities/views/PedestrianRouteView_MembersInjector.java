/*
 * Fills the mAnalyticsManager field of a PedestrianRouteView from a Provider, in Dagger's
 * MembersInjector form. The provider is kept from the constructor or create and is asked again on
 * each injection, so every call assigns whatever get() returns at that moment.
 */
package com.obsatro.mydrive.gui.activities.views;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class PedestrianRouteView_MembersInjector implements MembersInjector<PedestrianRouteView> {
  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  public PedestrianRouteView_MembersInjector(Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
  }

  public static MembersInjector<PedestrianRouteView> create(
      Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    return new PedestrianRouteView_MembersInjector(mAnalyticsManagerProvider);}

  @Override
  public void injectMembers(PedestrianRouteView instance) {
    // A null target fails at once with a NullPointerException and the provider is never called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
      instance.mAnalyticsManager = mAnalyticsManagerProvider.get();}

  /**
   * Static variant does the same assignment with a provider the caller passes in, and has no null
   * check.
   */
  public static void injectMAnalyticsManager(
      PedestrianRouteView instance, Provider<AnalyticsManager> mAnalyticsManagerProvider) {
      instance.mAnalyticsManager = mAnalyticsManagerProvider.get();}
}
