/*
 * Supplies IntroWelcomeFragment's dependencies. injectMembers sets the Android injector through
 * the DaggerFragment injector, then the start-flow controller field, taking one value from each
 * provider per call. create and the constructor only store the providers, so nothing is fetched
 * until injection.
 */
package com.obsatro.mydrive.gui.fragments;

import com.obsatro.mydrive.gui.StartFlowController;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class IntroWelcomeFragment_MembersInjector implements MembersInjector<IntroWelcomeFragment> {

  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<StartFlowController> startFlowControllerProvider;

  public IntroWelcomeFragment_MembersInjector(
          Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
          Provider<StartFlowController> startFlowControllerProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.startFlowControllerProvider = startFlowControllerProvider;
  }

  public static MembersInjector<IntroWelcomeFragment> create(
          Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
          Provider<StartFlowController> startFlowControllerProvider) {
    return new IntroWelcomeFragment_MembersInjector(androidInjectorProvider, startFlowControllerProvider);
  }

  @Override
  public void injectMembers(IntroWelcomeFragment instance) {
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectStartFlowController(instance, startFlowControllerProvider.get());
  }

  /**
   * Assigns the package-visible field directly, and can be called on its own to set the controller
   * without the Android injector.
   */
  public static void injectStartFlowController(IntroWelcomeFragment instance,
                                               StartFlowController startFlowController) {
    instance.startFlowController = startFlowController;
  }
}
