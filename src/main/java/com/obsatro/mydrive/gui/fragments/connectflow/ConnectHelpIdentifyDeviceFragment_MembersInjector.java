/*
 * Fills the mAnalyticsManager field of a ConnectHelpIdentifyDeviceFragment from a Provider, in
 * Dagger's MembersInjector form. The provider is captured once and queried on every injection, so
 * each call assigns the value get() returns at that time. The fragment calls its injector
 * component from its own constructor, so this assignment happens before any lifecycle callback.
 */
package com.obsatro.mydrive.gui.fragments.connectflow;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class ConnectHelpIdentifyDeviceFragment_MembersInjector implements MembersInjector<ConnectHelpIdentifyDeviceFragment> {
  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  public ConnectHelpIdentifyDeviceFragment_MembersInjector(
      Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
  }

  public static MembersInjector<ConnectHelpIdentifyDeviceFragment> create(
      Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    return new ConnectHelpIdentifyDeviceFragment_MembersInjector(mAnalyticsManagerProvider);}

  @Override
  public void injectMembers(ConnectHelpIdentifyDeviceFragment instance) {
    // A null target is rejected with a NullPointerException before the provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
      instance.mAnalyticsManager = mAnalyticsManagerProvider.get();}

  /**
   * Static form of the same assignment with a caller-supplied provider and no null check.
   */
  public static void injectMAnalyticsManager(
      ConnectHelpIdentifyDeviceFragment instance,
      Provider<AnalyticsManager> mAnalyticsManagerProvider) {
      instance.mAnalyticsManager = mAnalyticsManagerProvider.get();}
}
