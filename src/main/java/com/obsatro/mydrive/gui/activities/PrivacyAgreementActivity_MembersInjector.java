/*
 * Fills the injectable fields of a PrivacyAgreementActivity from two Providers: the Android
 * injector that DaggerAppCompatActivity needs, and the StartFlowController. injectMembers asks
 * each provider for its value at call time, so nothing is cached beyond the providers themselves.
 * It sets the base-class injector before the activity's own field.
 */
package com.obsatro.mydrive.gui.activities;

import com.obsatro.mydrive.gui.StartFlowController;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class PrivacyAgreementActivity_MembersInjector implements MembersInjector<PrivacyAgreementActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<StartFlowController> startFlowControllerProvider;

  public PrivacyAgreementActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<StartFlowController> startFlowControllerProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.startFlowControllerProvider = startFlowControllerProvider;
  }

  public static MembersInjector<PrivacyAgreementActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
          Provider<StartFlowController> startFlowControllerProvider) {
    return new PrivacyAgreementActivity_MembersInjector(androidInjectorProvider, startFlowControllerProvider);
  }

  @Override
  public void injectMembers(PrivacyAgreementActivity instance) {
    dagger.android.support.DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectStartFlowController(instance, startFlowControllerProvider.get());
  }

  /**
   * Assigns the field directly, so startFlowController in the activity must stay non-private and
   * in this package for this to compile.
   */
  public static void injectStartFlowController(PrivacyAgreementActivity instance,
      StartFlowController startFlowController) {
    instance.startFlowController = startFlowController;
  }
}
