/*
 * Dagger members injector that fills the analytics manager field of a settings presenter from a
 * provider. create wraps a provider in a new injector. injectMembers rejects a null instance and
 * then asks the provider for a value on each call. The static injectMAnalyticsManager does the
 * same assignment without the null check.
 */
package com.obsatro.mydrive.gui.presenters;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsPresenter_MembersInjector implements MembersInjector<SettingsPresenter> {
  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  public SettingsPresenter_MembersInjector(Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
  }

  public static MembersInjector<SettingsPresenter> create(
      Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    return new SettingsPresenter_MembersInjector(mAnalyticsManagerProvider);
  }

  @Override
  public void injectMembers(SettingsPresenter instance) {
    // Checked before any field access, so a null target fails with this message rather than a bare
    // field-access error.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
  }

  public static void injectMAnalyticsManager(
      SettingsPresenter instance, Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
  }
}
