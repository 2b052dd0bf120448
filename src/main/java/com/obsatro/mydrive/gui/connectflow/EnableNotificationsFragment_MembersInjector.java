/*
 * Fills the injected fields of an EnableNotificationsFragment. injectMembers sets the Android
 * injector through the DaggerFragment injector, then sets the analytics manager, PndController,
 * flow controller and navigator in that order. Each value is fetched from its provider's get()
 * during that call. create expects the providers in the constructor's order. The public static
 * injectors each write one package-visible field, so other code can set a single dependency
 * directly.
 */
package com.obsatro.mydrive.gui.connectflow;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowController;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator;
import com.obsatro.pnd.PndController;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class EnableNotificationsFragment_MembersInjector
    implements MembersInjector<EnableNotificationsFragment> {
  /**
   * Only providers are kept. Values come from get() inside injectMembers, once per call.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<PndController> pndControllerProvider;

  private final Provider<ConnectFlowController> connectFlowControllerProvider;

  private final Provider<ConnectFlowNavigator> navigatorProvider;

  public EnableNotificationsFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<PndController> pndControllerProvider,
      Provider<ConnectFlowController> connectFlowControllerProvider,
      Provider<ConnectFlowNavigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.pndControllerProvider = pndControllerProvider;
    this.connectFlowControllerProvider = connectFlowControllerProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<EnableNotificationsFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<PndController> pndControllerProvider,
      Provider<ConnectFlowController> connectFlowControllerProvider,
      Provider<ConnectFlowNavigator> navigatorProvider) {
    return new EnableNotificationsFragment_MembersInjector(androidInjectorProvider, analyticsManagerProvider, pndControllerProvider, connectFlowControllerProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(EnableNotificationsFragment instance) {
    // Base DaggerFragment state is filled before this fragment's own fields.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectPndController(instance, pndControllerProvider.get());
    // The flow controller lands in the field named connectFlowController, unlike
    // ConnectStartFragment, which uses controller.
    injectConnectFlowController(instance, connectFlowControllerProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  public static void injectAnalyticsManager(EnableNotificationsFragment instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  public static void injectPndController(EnableNotificationsFragment instance,
      PndController pndController) {
    instance.pndController = pndController;
  }

  public static void injectConnectFlowController(EnableNotificationsFragment instance,
      ConnectFlowController connectFlowController) {
    // A direct field write, so this field must stay non-private and within this package.
    instance.connectFlowController = connectFlowController;
  }

  public static void injectNavigator(EnableNotificationsFragment instance,
      ConnectFlowNavigator navigator) {
    instance.navigator = navigator;
  }
}
