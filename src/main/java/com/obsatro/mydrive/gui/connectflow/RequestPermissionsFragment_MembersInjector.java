/*
 * Fills a RequestPermissionsFragment's fields from three providers: its Android injector, the PND
 * controller and the connect flow navigator. injectMembers first sets the Android injector through
 * the base fragment's injector, then assigns the two fragment fields, and calls each provider's
 * get() only at that point.
 */
package com.obsatro.mydrive.gui.connectflow;

import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator;
import com.obsatro.pnd.PndController;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class RequestPermissionsFragment_MembersInjector implements MembersInjector<RequestPermissionsFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<PndController> pndControllerProvider;

  private final Provider<ConnectFlowNavigator> navigatorProvider;

  public RequestPermissionsFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<PndController> pndControllerProvider,
      Provider<ConnectFlowNavigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.pndControllerProvider = pndControllerProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<RequestPermissionsFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<PndController> pndControllerProvider,
      Provider<ConnectFlowNavigator> navigatorProvider) {
    return new RequestPermissionsFragment_MembersInjector(
        androidInjectorProvider, pndControllerProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(RequestPermissionsFragment instance) {
    // Each injection calls get() again, so the fragment receives whatever instance the provider
    // yields at that moment.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectPndController(instance, pndControllerProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  /**
   * Direct field writes, which require the fragment's fields to be accessible from this package.
   */
  public static void injectPndController(
      RequestPermissionsFragment instance, PndController pndController) {
    instance.pndController = pndController;
  }

  public static void injectNavigator(
      RequestPermissionsFragment instance, ConnectFlowNavigator navigator) {
    instance.navigator = navigator;
  }
}
