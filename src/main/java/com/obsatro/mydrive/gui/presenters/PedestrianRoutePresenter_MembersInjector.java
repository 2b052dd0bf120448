package com.obsatro.mydrive.gui.presenters;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the AnalyticsManager field of a PedestrianRoutePresenter from a provider. It relies on that
 * field being package-private.
 */
public final class PedestrianRoutePresenter_MembersInjector implements MembersInjector<PedestrianRoutePresenter> {
  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  public PedestrianRoutePresenter_MembersInjector(Provider<AnalyticsManager> mAnalyticsManagerProvider) {  
      this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
  }

  public static MembersInjector<PedestrianRoutePresenter> create(Provider<AnalyticsManager> mAnalyticsManagerProvider) {  
      return new PedestrianRoutePresenter_MembersInjector(mAnalyticsManagerProvider);
  }

  @Override
  public void injectMembers(PedestrianRoutePresenter instance) {  
    // A null target is rejected with a NullPointerException before any field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
  }

  /**
   * Sets the field on one instance without the null check, calling the provider once per call.
   */
  public static void injectMAnalyticsManager(PedestrianRoutePresenter instance, Provider<AnalyticsManager> mAnalyticsManagerProvider) {  
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
  }
}
