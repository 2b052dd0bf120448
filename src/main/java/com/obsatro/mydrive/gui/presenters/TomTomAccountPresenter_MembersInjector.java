/*
 * Dagger members injector that fills the analytics manager field of a TomTom account presenter
 * from a provider. create wraps a provider in a new injector. injectMembers throws for a null
 * instance and otherwise asks the provider for a value on each call. The static
 * injectMAnalyticsManager performs the same assignment on a given instance, without the null
 * check.
 */
package com.obsatro.mydrive.gui.presenters;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TomTomAccountPresenter_MembersInjector implements MembersInjector<TomTomAccountPresenter> {
  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  public TomTomAccountPresenter_MembersInjector(Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
  }

  public static MembersInjector<TomTomAccountPresenter> create(
      Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    return new TomTomAccountPresenter_MembersInjector(mAnalyticsManagerProvider);
  }

  @Override
  public void injectMembers(TomTomAccountPresenter instance) {
    // The null check runs before any field write, so nothing is assigned when the target is
    // missing.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
  }

  public static void injectMAnalyticsManager(
      TomTomAccountPresenter instance, Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
  }
}
