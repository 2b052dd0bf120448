/*
 * Fills the injectable fields of a ReadyToConnectFragment from six providers. The providers are
 * stored at construction, and each one is asked for a value only when injectMembers runs, so every
 * injection pulls whatever instance the provider yields at that moment. The static inject methods
 * assign the fragment's fields directly, which requires those fields to be accessible from this
 * package.
 */
package com.obsatro.mydrive.gui.connectflow;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowController;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator;
import com.obsatro.pnd.PndController;
import com.obsatro.pnd.bluetooth.BluetoothManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

/**
 * Holds nothing but provider references, so one instance can inject any number of fragments.
 */
public final class ReadyToConnectFragment_MembersInjector implements MembersInjector<ReadyToConnectFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<PndController> pndControllerProvider;

  private final Provider<ConnectFlowController> connectFlowControllerProvider;

  private final Provider<ConnectFlowNavigator> navigatorProvider;

  private final Provider<BluetoothManager> bluetoothManagerProvider;

  /**
   * Only stores the references; no provider is invoked until injectMembers.
   */
  public ReadyToConnectFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<PndController> pndControllerProvider,
      Provider<ConnectFlowController> connectFlowControllerProvider,
      Provider<ConnectFlowNavigator> navigatorProvider,
      Provider<BluetoothManager> bluetoothManagerProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.pndControllerProvider = pndControllerProvider;
    this.connectFlowControllerProvider = connectFlowControllerProvider;
    this.navigatorProvider = navigatorProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
  }

  /**
   * Static factory equivalent to the constructor, returned as the MembersInjector interface type.
   */
  public static MembersInjector<ReadyToConnectFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<PndController> pndControllerProvider,
      Provider<ConnectFlowController> connectFlowControllerProvider,
      Provider<ConnectFlowNavigator> navigatorProvider,
      Provider<BluetoothManager> bluetoothManagerProvider) {
    return new ReadyToConnectFragment_MembersInjector(
        androidInjectorProvider,
        analyticsManagerProvider,
        pndControllerProvider,
        connectFlowControllerProvider,
        navigatorProvider,
        bluetoothManagerProvider);
  }

  @Override
  public void injectMembers(ReadyToConnectFragment instance) {
    // The Android injector is set first through the base fragment's injector, then the five own
    // fields in declaration order; each get() call happens here, at injection time.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectPndController(instance, pndControllerProvider.get());
    injectConnectFlowController(instance, connectFlowControllerProvider.get());
    injectNavigator(instance, navigatorProvider.get());
    injectBluetoothManager(instance, bluetoothManagerProvider.get());
  }

  /**
   * Public and static, so a single field can be assigned without building an injector or any
   * providers.
   */
  public static void injectAnalyticsManager(
      ReadyToConnectFragment instance, AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  public static void injectPndController(
      ReadyToConnectFragment instance, PndController pndController) {
    instance.pndController = pndController;
  }

  public static void injectConnectFlowController(
      ReadyToConnectFragment instance, ConnectFlowController connectFlowController) {
    instance.connectFlowController = connectFlowController;
  }

  public static void injectNavigator(
      ReadyToConnectFragment instance, ConnectFlowNavigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectBluetoothManager(
      ReadyToConnectFragment instance, BluetoothManager bluetoothManager) {
    instance.bluetoothManager = bluetoothManager;
  }
}
