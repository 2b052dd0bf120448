/*
 * Fills the injected fields of a ConnectStartFragment. injectMembers sets the Android injector
 * through the DaggerFragment injector, then sets the analytics manager, PndController, flow
 * controller and navigator in that order, each taken from its provider at that moment. create
 * takes the providers in the same order as the constructor, so swapping two arguments of the same
 * type would assign the wrong one. The static per-field methods let other code set a single field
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

public final class ConnectStartFragment_MembersInjector
    implements MembersInjector<ConnectStartFragment> {
  /**
   * All five providers are stored and read lazily, with get() called only inside injectMembers.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<PndController> pndControllerProvider;

  private final Provider<ConnectFlowController> controllerProvider;

  private final Provider<ConnectFlowNavigator> navigatorProvider;

  public ConnectStartFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<PndController> pndControllerProvider,
      Provider<ConnectFlowController> controllerProvider,
      Provider<ConnectFlowNavigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.pndControllerProvider = pndControllerProvider;
    this.controllerProvider = controllerProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<ConnectStartFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<PndController> pndControllerProvider,
      Provider<ConnectFlowController> controllerProvider,
      Provider<ConnectFlowNavigator> navigatorProvider) {
    return new ConnectStartFragment_MembersInjector(androidInjectorProvider, analyticsManagerProvider, pndControllerProvider, controllerProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(ConnectStartFragment instance) {
    // Base DaggerFragment state is injected before the fragment's own fields.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectPndController(instance, pndControllerProvider.get());
    // The value from controllerProvider goes into the field named controller on the fragment.
    injectController(instance, controllerProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  public static void injectAnalyticsManager(ConnectStartFragment instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  public static void injectPndController(ConnectStartFragment instance,
      PndController pndController) {
    instance.pndController = pndController;
  }

  public static void injectController(ConnectStartFragment instance,
      ConnectFlowController controller) {
    // This is a plain field write, so the fragment's controller field must stay accessible from
    // this package.
    instance.controller = controller;
  }

  public static void injectNavigator(ConnectStartFragment instance,
      ConnectFlowNavigator navigator) {
    instance.navigator = navigator;
  }
}
