/*
 * Dagger members injector for IntroWhatsNewFragment, holding one provider for each injected
 * dependency. In injectMembers it first sets the base fragment's Android injector and then the
 * StartFlowController field. Each injection calls get on the providers, so the scope bound to each
 * provider decides whether instances are shared.
 */
package com.obsatro.mydrive.gui.fragments;

import com.obsatro.mydrive.gui.StartFlowController;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class IntroWhatsNewFragment_MembersInjector implements MembersInjector<IntroWhatsNewFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<StartFlowController> startFlowControllerProvider;

  public IntroWhatsNewFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<StartFlowController> startFlowControllerProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.startFlowControllerProvider = startFlowControllerProvider;
  }

  public static MembersInjector<IntroWhatsNewFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<StartFlowController> startFlowControllerProvider) {
    return new IntroWhatsNewFragment_MembersInjector(androidInjectorProvider, startFlowControllerProvider);
  }

  @Override
  public void injectMembers(IntroWhatsNewFragment instance) {
    // The DaggerFragment base field is injected before the subclass field.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectStartFlowController(instance, startFlowControllerProvider.get());
  }

  /**
   * Writes the package-private field directly, which requires this class to share the fragment's
   * package.
   */
  public static void injectStartFlowController(IntroWhatsNewFragment instance,
      StartFlowController startFlowController) {
    instance.startFlowController = startFlowController;
  }
}
