/*
 * Fills the dependencies of BaseTutorialActivityWithBluetooth. injectMembers first gives the
 * instance its Android injector through the base activity's injector, then sets the PndController
 * field. The static create factory and injectPndController let callers build the injector, or set
 * that one field, without calling the constructor directly.
 */
package com.obsatro.mydrive.gui.activities;

import com.obsatro.pnd.PndController;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class BaseTutorialActivityWithBluetooth_MembersInjector
    implements MembersInjector<BaseTutorialActivityWithBluetooth> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<PndController> pndControllerProvider;

  public BaseTutorialActivityWithBluetooth_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<PndController> pndControllerProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.pndControllerProvider = pndControllerProvider;
  }

  public static MembersInjector<BaseTutorialActivityWithBluetooth> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<PndController> pndControllerProvider) {
    return new BaseTutorialActivityWithBluetooth_MembersInjector(
        androidInjectorProvider, pndControllerProvider);
  }

  @Override
  public void injectMembers(BaseTutorialActivityWithBluetooth instance) {
    // Each injectMembers call asks each provider for a value once, so whether objects are shared
    // between activities depends on how the providers are scoped.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(
        instance, androidInjectorProvider.get());
    injectPndController(instance, pndControllerProvider.get());
  }

  public static void injectPndController(
      BaseTutorialActivityWithBluetooth instance, PndController pndController) {
    // This assigns the field directly, which works because the field is package-private and this
    // class shares its package.
    instance.pndController = pndController;
  }
}
