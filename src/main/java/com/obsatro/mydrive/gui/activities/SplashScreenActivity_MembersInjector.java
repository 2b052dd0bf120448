/*
 * Dagger members injector for SplashScreenActivity. injectMembers first sets the base class's
 * android injector, then writes startFlowController, taking each value from its Provider at
 * injection time.
 */
package com.obsatro.mydrive.gui.activities;

import com.obsatro.mydrive.gui.StartFlowController;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class SplashScreenActivity_MembersInjector implements MembersInjector<SplashScreenActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<StartFlowController> startFlowControllerProvider;

  public SplashScreenActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<StartFlowController> startFlowControllerProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.startFlowControllerProvider = startFlowControllerProvider;
  }

  /**
   * Static factory that only wraps the two providers; nothing is fetched until injectMembers runs.
   */
  public static MembersInjector<SplashScreenActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<StartFlowController> startFlowControllerProvider) {
    return new SplashScreenActivity_MembersInjector(androidInjectorProvider, startFlowControllerProvider);
  }

  @Override
  public void injectMembers(SplashScreenActivity instance) {
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectStartFlowController(instance, startFlowControllerProvider.get());
  }

  /**
   * Writes the field directly, so startFlowController must stay visible to this package. It can
   * also be called on its own to set the controller without providers.
   */
  public static void injectStartFlowController(SplashScreenActivity instance,
      StartFlowController startFlowController) {
    instance.startFlowController = startFlowController;
  }
}
